/*
 * Stand-in for AT Internet's tracker SDK, which the registries here do not serve: only the members
 * that TWAnalyticsXiti calls. It sends nothing over the network: each hit is built from the
 * configuration and what was set, then written to the log under the tag "ATInternet".
 */
package com.atinternet.tracker;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    static final String TAG = "ATInternet";

    private final Map<String, Object> mConfiguration;
    private final TrackerContext mContext = new TrackerContext();
    private final Map<String, Object> mParams = new LinkedHashMap<>();
    private final List<Map<String, Object>> mCustomObjects = new ArrayList<>();
    private final Events mEvents = new Events();
    private final Screens mScreens = new Screens();
    private String mUserId;

    Tracker(Map<String, Object> configuration) {
        mConfiguration = new HashMap<>(configuration);
    }

    public TrackerContext Context() {
        return mContext;
    }

    public List<Map<String, Object>> CustomObjects() {
        return mCustomObjects;
    }

    public Events Events() {
        return mEvents;
    }

    public Screens Screens() {
        return mScreens;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void setParam(String key, Object value) {
        mParams.put(key, value);
    }

    /**
     * Sends each buffered event as a hit.
     */
    public void dispatch() {
        for (String event : mEvents.mEvents) {
            send("event=" + event, mContext.mLevel2);
        }
        mEvents.mEvents.clear();
    }

    /**
     * Writes the hit, then clears the parameters and custom objects that it carried.
     */
    void send(String what, int level2) {
        StringBuilder hit = new StringBuilder("https://").append(mConfiguration.get("log")).append('.')
                .append(mConfiguration.get("domain")).append(mConfiguration.get("pixelPath"))
                .append("?s=").append(mConfiguration.get("site")).append("&s2=").append(level2)
                .append("&idclient=").append(mUserId);
        for (Map.Entry<String, Object> param : mParams.entrySet()) {
            hit.append('&').append(param.getKey()).append('=').append(param.getValue());
        }
        hit.append("&stc=").append(new JSONArray(mCustomObjects)).append('&').append(what);
        if (Privacy.sVisitorMode != null) {
            hit.append("&vm=").append(Privacy.sVisitorMode).append(Privacy.sIncludeBuffers.get(Privacy.sVisitorMode.name()));
        }
        Log.i(TAG, hit.toString());
        mParams.clear();
        mCustomObjects.clear();
    }

    public static class TrackerContext {
        int mLevel2;

        public void setLevel2(int level2) {
            mLevel2 = level2;
        }
    }

    public class Events {
        final List<String> mEvents = new ArrayList<>();

        public void add(String name, Map<String, Object> data) {
            mEvents.add(name + "&data=" + new JSONObject(data));
        }
    }

    public class Screens {
        public Screen add(String name) {
            return new Screen(Tracker.this, name, mContext.mLevel2);
        }
    }
}
