package com.ixtazo.twpublishing.service;

import android.content.Context;

import com.ixtazo.twpublishing.api.TWAppManager;

public class CoverDownloadService {

    /**
     * The URL of a publication page's cover on the API; one size is served, whatever highRes says.
     */
    public static String getCoverDownloadUrl(Context context, int contentPackageId, int pageId, boolean highRes) {
        return TWAppManager.getApiUrl(context) + "covers/" + contentPackageId + "_" + pageId + ".png";
    }
}
