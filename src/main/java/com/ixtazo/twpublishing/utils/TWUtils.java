/*
 * Answers two device questions: whether the screen's smallest width is at least 600 dp, and
 * whether the platform is Jelly Bean or newer.
 */
package com.ixtazo.twpublishing.utils;

import android.content.Context;
import android.os.Build;

public class TWUtils {

    public static boolean isTablet(Context context) {
        // The 600 dp threshold matches the sw600dp qualifier the tests use to act as a tablet.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
