/*
 * Stand-in for AT Internet's tracker SDK, which the registries here do not serve: only the members
 * that TWAnalyticsXiti calls. It sends nothing over the network; see Tracker.
 */
package com.atinternet.tracker;

import java.util.Map;

public class ATInternet {

    private static ATInternet sInstance;

    public static ATInternet getInstance() {
        if (sInstance == null) {
            sInstance = new ATInternet();
        }
        return sInstance;
    }

    public Tracker getTracker(String name, Map<String, Object> configuration) {
        return new Tracker(configuration);
    }
}
