/*
 * Immutable holder of one spinner menu entry's display name.
 */
package com.ixtazo.twpublishing.api.model;

public class TWSpinnerMenuItem {

    private final String mMenuName;

    public TWSpinnerMenuItem(String menuName) {
        mMenuName = menuName;
    }

    public String getMenuName() {
        return mMenuName;
    }
}
