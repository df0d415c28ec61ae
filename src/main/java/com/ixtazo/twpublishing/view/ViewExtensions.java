/*
 * Runs an action once after a view's next layout, through a layout change listener that removes
 * itself before running the action.
 */
package com.ixtazo.twpublishing.view;

import android.view.View;

public class ViewExtensions {

    /**
     * Runs the action once, after the view's next layout.
     */
    public static void doOnNextLayout(View view, final Runnable action) {
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removing first means a layout that the action itself causes does not run the
                // action again.
                v.removeOnLayoutChangeListener(this);
                action.run();
            }
        });
    }
}
