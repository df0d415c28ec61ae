package com.ixtazo.twpublishing.helper;

import android.content.Context;

import java.io.File;

/**
 * The downloaded files, under the app's files folder.
 */
public class TWDownloadFileManager {

    /**
     * The content package's cover thumb, or null while it is not downloaded.
     */
    public static File getContentPackageCoverThumbPathWithID(long contentPackageId, Context context) {
        File thumb = getContentPackageCoverThumbFile(contentPackageId, context);
        return thumb.exists() ? thumb : null;
    }

    public static File getContentPackageCoverThumbFile(long contentPackageId, Context context) {
        return getDownloadFile(context, "covers/" + contentPackageId + ".png");
    }

    public static File getDownloadFile(Context context, String relativePath) {
        return new File(context.getFilesDir(), relativePath);
    }
}
