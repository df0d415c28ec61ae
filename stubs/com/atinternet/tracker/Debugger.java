/*
 * Stand-in for AT Internet's tracker SDK, which the registries here do not serve: only the members
 * that TWAnalyticsXiti calls. There is no viewer: its visibility is written to the log.
 */
package com.atinternet.tracker;

import android.app.Activity;
import android.util.Log;

public class Debugger {

    private static Activity sActivity;

    public static void create(Activity activity, Tracker tracker) {
        sActivity = activity;
    }

    public static void setViewerVisibility(boolean visible) {
        Log.i(Tracker.TAG, "debugger viewer " + (visible ? "shown" : "hidden") + " on " + sActivity);
    }
}
