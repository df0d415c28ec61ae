/*
 * Static accessors for the app's settings. Feature switches, analytics levels and the hors-série
 * validation mode come from boolean, integer and string resources, so the build's resources decide
 * them without code changes. Each call reads the resource again from the given Context, and
 * nothing is cached. The API base URL is the one value a stored preference can override at
 * runtime, and TWDownloadHelper, TWKiosqueManager and CoverDownloadService build their request
 * URLs on it.
 */
package com.ixtazo.twpublishing.api;

import android.content.Context;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

/**
 * The app's configuration, read from its resources (res/values/config.xml).
 */
public class TWAppManager {

    /**
     * Resources are resolved for the Context's current configuration, so a qualified resource
     * folder can give a different value than the default one.
     */
    public static boolean isTabletAvailable(Context context) {
        return context.getResources().getBoolean(R.bool.is_tablet_available);
    }

    public static boolean showDateOnKiosqueTitle(Context context) {
        return context.getResources().getBoolean(R.bool.show_date_on_kiosque_title);
    }

    public static boolean tabletCoverShowHeaderText(Context context) {
        return context.getResources().getBoolean(R.bool.tablet_cover_show_header_text);
    }

    public static boolean phoneCoverShowHeaderText(Context context) {
        return context.getResources().getBoolean(R.bool.phone_cover_show_header_text);
    }

    public static boolean kiosqueShowCpNameCpDate(Context context) {
        return context.getResources().getBoolean(R.bool.kiosque_show_cp_name_cp_date);
    }

    public static boolean isRegioDropdownAvailableOnCover(Context context) {
        return context.getResources().getBoolean(R.bool.regio_dropdown_available_on_cover);
    }

    public static boolean useBlurOnKiosqueCover(Context context) {
        return context.getResources().getBoolean(R.bool.use_blur_on_kiosque_cover);
    }

    public static boolean showItalicMoreCategoryInTopNav(Context context) {
        return context.getResources().getBoolean(R.bool.show_italic_more_category_in_top_nav);
    }

    public static boolean hasXiti(Context context) {
        return context.getResources().getBoolean(R.bool.has_xiti);
    }

    public static boolean hasXitiCnilForced(Context context) {
        return context.getResources().getBoolean(R.bool.has_xiti_cnil_forced);
    }

    public static int xitiLevel2(Context context) {
        return context.getResources().getInteger(R.integer.xiti_level2);
    }

    public static int xitiLevel2Tablet(Context context) {
        return context.getResources().getInteger(R.integer.xiti_level2_tablet);
    }

    public static TWHorsSerieValidationEnum getHorsSerieValidation(Context context) {
        // valueOf needs the resource string to match a constant exactly, as in "NONE" or "BOTH";
        // any other text throws IllegalArgumentException.
        return TWHorsSerieValidationEnum.valueOf(context.getString(R.string.hors_serie_validation));
    }

    /**
     * The API's base URL, ending with a slash: the stored preference when set, else the resource.
     */
    public static String getApiUrl(Context context) {
        // A null preference means no override is stored; a non-null value, even a malformed one,
        // wins over the resource.
        String url = TWPreferencesHelper.getApiUrl(context);
        return url != null ? url : context.getString(R.string.api_url);
    }
}
