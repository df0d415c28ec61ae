/*
 * Reads and writes two settings, the chosen region and the API's base address, in the app's
 * default shared preferences. Each setter saves with apply, so the write reaches disk later while
 * later getters already see the new value.
 */
package com.ixtazo.twpublishing.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixtazo.twpublishing.R;

public class TWPreferencesHelper {

    private static final String REGIO_NAME = "regioName";
    private static final String API_URL = "apiUrl";

    /**
     * The chosen region, or the first of the regions array while none is chosen.
     */
    public static String getRegioName(Context context) {
        return preferences(context).getString(REGIO_NAME, context.getResources().getStringArray(R.array.regions)[0]);
    }

    public static void setRegioName(Context context, String regioName) {
        preferences(context).edit().putString(REGIO_NAME, regioName).apply();
    }

    public static String getApiUrl(Context context) {
        // Null until setApiUrl has stored an address, so callers must handle a missing address.
        return preferences(context).getString(API_URL, null);
    }

    public static void setApiUrl(Context context, String apiUrl) {
        preferences(context).edit().putString(API_URL, apiUrl).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
