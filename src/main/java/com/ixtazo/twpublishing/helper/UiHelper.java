package com.ixtazo.twpublishing.helper;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public class UiHelper {

    /**
     * Lets the parent pass touches up to extraPx right of the child on to the child, once laid out.
     */
    public static void extendTouchAreaToRight(final View parent, final View child, final int extraPx) {
        parent.post(() -> {
            Rect area = new Rect();
            child.getHitRect(area);
            area.right += extraPx;
            parent.setTouchDelegate(new TouchDelegate(area, child));
        });
    }
}
