/*
 * Wraps one AT Internet tracker behind a lazily created singleton. initialize must run first: it
 * picks a tracker configuration from the tags in the xiti_events resource, sets the level-2
 * section for the device class, and applies a forced privacy mode when the app demands it. Event
 * and screen methods then send hits only when tracking is enabled and the caller's tag is in that
 * allowed list; the page and download helpers build parameter maps and funnel into the main
 * sendEventType. The enabled flag, allowed tags, tracker and level 2 are shared state written by
 * initialize and read by the send methods.
 */
package com.ixtazo.twpublishing.analytics;

import android.app.Activity;
import android.content.Context;

import com.atinternet.tracker.ATInternet;
import com.atinternet.tracker.Debugger;
import com.atinternet.tracker.Privacy;
import com.atinternet.tracker.Screen;
import com.atinternet.tracker.Tracker;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWLoginHelper;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TWAnalyticsXiti {
    private static final String TAG = TWAnalyticsXiti.class.getSimpleName();
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static TWAnalyticsXiti sInstance;

    private Tracker mTracker;
    /**
     * False until initialize finds tracking enabled; while false, sendEventType and
     * sendScreenViewType return without touching the tracker or the tag list.
     */
    private boolean mEnabled;
    /**
     * Set once initialize applies forced privacy; from then on setCnil acts on every call whatever
     * its argument.
     */
    private boolean mForceCnil;
    /**
     * Tags read from R.array.xiti_events; they both choose the configuration and gate which events
     * may be sent. Null before initialize or when tracking is disabled.
     */
    private ArrayList<String> mAllowedTags;
    /**
     * Level-2 section id chosen per device class; a value of 0 or less means no level 2 is set.
     */
    private int mLevel2;

    public static TWAnalyticsXiti getInstance() {
        if (sInstance == null) {
            sInstance = new TWAnalyticsXiti();
        }
        return sInstance;
    }

    private TWAnalyticsXiti() {
    }

    public void initialize(Context context) {
        mEnabled = TWAppManager.hasXiti(context);
        // When disabled, the tracker and tag list stay null, so the send methods rely on checking
        // mEnabled first.
        if (!mEnabled) return;


        mAllowedTags = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.xiti_events)));
        HashMap<String, Object> xitiConfigMap = new HashMap<>();
        // The first tag found in this order picks the configuration: tel, then vim, lmo, par,
        // otherwise the default block; for example a list holding both vim and par gets the vim
        // settings. The blocks differ in log, logSSL, identifier, plugins and a few flags such as
        // campaignLastPersistence, maxHitSize and sendHitWhenOptOut.
        if (mAllowedTags.contains("tel")) {
            xitiConfigMap.put("log", "logc1");
            xitiConfigMap.put("logSSL", "logs4");
            xitiConfigMap.put("domain", "xiti.com");
            xitiConfigMap.put("pixelPath", "/hit.xiti");
            xitiConfigMap.put("site", 0);
            xitiConfigMap.put("secure", true);
            xitiConfigMap.put("identifier", "androidId");
            xitiConfigMap.put("enableCrashDetection", true);
            xitiConfigMap.put("plugins", "tvtracking");
            xitiConfigMap.put("storage", "required");
            xitiConfigMap.put("hashUserId", false);
            xitiConfigMap.put("persistIdentifiedVisitor", true);
            xitiConfigMap.put("campaignLastPersistence", false);
            xitiConfigMap.put("campaignLifetime", 30);
            xitiConfigMap.put("sessionBackgroundDuration", 60);
        } else if (mAllowedTags.contains("vim")) {

            xitiConfigMap.put("log", "logc2");
            xitiConfigMap.put("logSSL", "logs4");
            xitiConfigMap.put("domain", "xiti.com");
            xitiConfigMap.put("pixelPath", "/hit.xiti");
            xitiConfigMap.put("site", 0);
            xitiConfigMap.put("secure", true);
            xitiConfigMap.put("identifier", "uuid");
            xitiConfigMap.put("plugins", "");
            xitiConfigMap.put("enableBackgroundTask", true);
            xitiConfigMap.put("storage", "required");
            xitiConfigMap.put("hashUserId", false);
            xitiConfigMap.put("persistIdentifiedVisitor", true);
            xitiConfigMap.put("campaignLastPersistence", false);
            xitiConfigMap.put("campaignLifetime", 30);
            xitiConfigMap.put("sessionBackgroundDuration", 60);
            xitiConfigMap.put("maxHitSize", 8000);

        } else if (mAllowedTags.contains("lmo")) {

            xitiConfigMap.put("log", "logc2");
            xitiConfigMap.put("logSSL", "logs13");
            xitiConfigMap.put("domain", "xiti.com");
            xitiConfigMap.put("pixelPath", "/hit.xiti");
            xitiConfigMap.put("site", 0);
            xitiConfigMap.put("secure", true);
            xitiConfigMap.put("identifier", "uuid");
            xitiConfigMap.put("plugins", "");
            xitiConfigMap.put("enableBackgroundTask", true);
            xitiConfigMap.put("storage", "required");
            xitiConfigMap.put("hashUserId", false);
            xitiConfigMap.put("persistIdentifiedVisitor", true);
            xitiConfigMap.put("campaignLastPersistence", false);
            xitiConfigMap.put("campaignLifetime", 30);
            xitiConfigMap.put("sessionBackgroundDuration", 60);
            xitiConfigMap.put("maxHitSize", 8000);

        } else if (mAllowedTags.contains("par")) {

            xitiConfigMap.put("log", "logc2");
            xitiConfigMap.put("logSSL", "logs13");
            xitiConfigMap.put("domain", "xiti.com");
            xitiConfigMap.put("pixelPath", "/hit.xiti");
            xitiConfigMap.put("site", 0);
            xitiConfigMap.put("secure", true);
            xitiConfigMap.put("identifier", "uuid");
            xitiConfigMap.put("plugins", "");
            xitiConfigMap.put("enableBackgroundTask", true);
            xitiConfigMap.put("storage", "required");
            xitiConfigMap.put("hashUserId", false);
            xitiConfigMap.put("persistIdentifiedVisitor", true);
            xitiConfigMap.put("campaignLastPersistence", false);
            xitiConfigMap.put("campaignLifetime", 30);
            xitiConfigMap.put("sessionBackgroundDuration", 60);
            xitiConfigMap.put("maxHitSize", 8000);
            xitiConfigMap.put("sendHitWhenOptOut", true);

        } else {
            xitiConfigMap.put("log", "logc1");
            xitiConfigMap.put("logSSL", "logs4");
            xitiConfigMap.put("domain", "xiti.com");
            xitiConfigMap.put("pixelPath", "/hit.xiti");
            xitiConfigMap.put("site", 0);
            xitiConfigMap.put("secure", true);
            xitiConfigMap.put("identifier", "IDFA");
            xitiConfigMap.put("plugins", "");
            xitiConfigMap.put("enableBackgroundTask", true);
            xitiConfigMap.put("storage", "required");

            xitiConfigMap.put("hashUserId", false);
            xitiConfigMap.put("persistIdentifiedVisitor", true);
            xitiConfigMap.put("campaignLastPersistence", true);
            xitiConfigMap.put("campaignLifetime", 30);
            xitiConfigMap.put("sessionBackgroundDuration", 60);
            xitiConfigMap.put("maxHitSize", 8000);
        }
        // Fetches the tracker named defaultTracker, passing the configuration map chosen above.
        mTracker = ATInternet.getInstance().getTracker("defaultTracker", xitiConfigMap);

        // Tablets read xitiLevel2Tablet, other devices xitiLevel2; the value goes onto the tracker
        // context only when positive, and sendScreenViewType reuses it for each screen.
        mLevel2 = TWUtils.isTablet(context) ? TWAppManager.xitiLevel2Tablet(context) : TWAppManager.xitiLevel2(context);
        if (mLevel2 > 0) {
            mTracker.Context().setLevel2(mLevel2);
        }

        // setCnil runs before mForceCnil is set, so it acts through its cnil=true path; afterwards
        // the flag makes later setCnil calls act as well.
        if (TWAppManager.hasXitiCnilForced(context)) {
            setCnil(true);
            mForceCnil = true;
        }
    }

    /**
     * Acts only when cnil is true or privacy is forced; setCnil(false) without forcing leaves the
     * visitor mode as it was. When it acts, the mode set is Exempt, and the Exempt include buffer
     * is extended with the listed parameters.
     */
    public void setCnil(boolean cnil) {
        if (cnil || mForceCnil) {
            Privacy.setVisitorMode((!cnil && !mForceCnil) ? Privacy.VisitorMode.OptIn : Privacy.VisitorMode.Exempt);
            Privacy.extendIncludeBufferForVisitorMode("Exempt", "s2", "stc/device");
        }
    }

    /**
     * Sets the user id from the subscription reference, the logged-in flag, a device custom
     * object, an optional template and every custom parameter, then adds the event and dispatches.
     * customParams must not be null; an empty map simply adds no extra parameters.
     */
    public void sendEventType(Context context, String eventName, String tag, String template, Map<String, String> customParams) {
        if (mEnabled && mAllowedTags.contains(tag)) {

            final String subscriptionReference = TWLoginHelper.getSubscriptionReference(context);
            final boolean connected = TWLoginHelper.isLoggedIn(context);
            final boolean isTablet = TWUtils.isTablet(context);
            mTracker.setUserId(subscriptionReference);
            mTracker.setParam("b:page_connectee", connected);

            // Double-brace initialisation builds an anonymous HashMap holding one device entry,
            // APPtablet on tablets and APPsmartphone otherwise.
            mTracker.CustomObjects().add(new HashMap<String, Object>() {{
                put("device", isTablet ? "APPtablet" : "APPsmartphone");
            }});

            // A null template skips this parameter, as the download event does.
            if (template != null) {
                mTracker.setParam("template", template);
            }
            for (Map.Entry<String, String> entry : customParams.entrySet()) {
                mTracker.setParam(entry.getKey(), entry.getValue());
            }

            // The event carries no parameters of its own; everything it sends was set on the
            // tracker above.
            HashMap<String, Object> eventParams = new HashMap<String, Object>();
            mTracker.Events().add(eventName, eventParams);
            mTracker.dispatch();
        }
    }

    /**
     * Convenience overload that always uses the Home template.
     */
    public void sendEventType(Context context, String eventName, String tag, Map<String, String> customParams) {
        sendEventType(context, eventName, tag, "Home", customParams);
    }

    /**
     * Sends a page.display event whose path goes under the key p, for example a path passed
     * through normalizeString.
     */
    public void sendPageEventType(Context context, String tag, String template, String pagePathNormalized) {
        HashMap<String, String> object = new HashMap<String, String>();
        object.put("p", pagePathNormalized);
        sendEventType(context, "page.display", tag, template, object);
    }

    /**
     * The package is looked up and its date formatted before sendEventType checks enabled state
     * and tag. The label joins the publication date as dd/MM/yyyy, the app name and the region
     * name.
     */
    public void sendDownloadEventType(Context context, String tag, long contentPackageId, boolean success) {
        Date date = ContentPackageHelper.contentPackageForContentPackageId(contentPackageId, context)
                .getContentPackagePublicationDate();
        String refDate = new SimpleDateFormat("dd/MM/yyyy").format(date);
        String appName = context.getResources().getString(R.string.app_name);
        String regioName = TWPreferencesHelper.getRegioName(context);
        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("cta_label", "Je télécharge | " + refDate + " | " + appName + " - " + regioName);
        // Records the download outcome as successful or failed.
        eventParams.put("cta_context", success ? "successful" : "failed");
        eventParams.put("cta_context2", "liseuse");

        sendEventType(context, "click.navigation", tag, null, eventParams);
    }

    /**
     * Adds a screen named screenName, copies a positive level 2 onto it and sends it immediately;
     * skipped, like events, when disabled or the tag is not allowed.
     */
    public void sendScreenViewType(String screenName, String tag) {
        if (mEnabled && mAllowedTags.contains(tag)) {
            // create screen object
            Screen screen = mTracker.Screens().add(screenName);

            if (mLevel2 > 0) {
                screen.setLevel2(mLevel2);
            }
            // send screen
            screen.sendView();
        }
    }

    /**
     * Uses the tag default, so the screen is sent only when xiti_events lists default.
     */
    public void sendScreenView(String screenName) {
        sendScreenViewType(screenName, "default");
    }

    /**
     * Attaches the library's debugger to the activity for the current tracker and shows its
     * viewer; mTracker is null before initialize or when tracking is disabled.
     */
    public void debug(Activity activity) {
        //define Activity to be set & tracker used
        Debugger.create(activity, mTracker);

        //active the debugger view
        Debugger.setViewerVisibility(true);
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, the non-ASCII filter
     * drops the marks, each whitespace character becomes a hyphen, and the result is lower-cased.
     * For example "Été  Sport" gives "ete--sport", since two spaces give two hyphens. A null input
     * throws NullPointerException.
     */
    public static String normalizeString(String input) {
        return Normalizer.normalize(input, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").replaceAll("[\\s]", "-").toLowerCase();
    }

}
