package com.ixtazo.twpublishing.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Caches the typefaces made from the app's assets, so each font file is read once.
 */
public class Typefaces {

    private static final HashMap<String, Typeface> sCache = new HashMap<>();

    public static synchronized Typeface get(Context context, String assetPath) {
        Typeface typeface = sCache.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            sCache.put(assetPath, typeface);
        }
        return typeface;
    }
}
