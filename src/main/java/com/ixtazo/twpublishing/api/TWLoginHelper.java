package com.ixtazo.twpublishing.api;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The stored login state. Signing in is outside this app: nothing here writes it.
 */
public class TWLoginHelper {

    public static boolean isLoggedIn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("loggedIn", false);
    }

    public static String getSubscriptionReference(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("subscriptionReference", null);
    }
}
