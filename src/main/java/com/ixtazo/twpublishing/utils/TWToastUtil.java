/*
 * Shows a short toast whose text is the given string resource.
 */
package com.ixtazo.twpublishing.utils;

import android.content.Context;
import android.widget.Toast;

public class TWToastUtil {

    public static void showTWToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
