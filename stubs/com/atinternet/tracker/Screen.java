/*
 * Stand-in for AT Internet's tracker SDK, which the registries here do not serve: only the members
 * that TWAnalyticsXiti calls. sendView writes the screen's hit to the log; see Tracker.
 */
package com.atinternet.tracker;

public class Screen {

    private final Tracker mTracker;
    private final String mName;
    private int mLevel2;

    Screen(Tracker tracker, String name, int level2) {
        mTracker = tracker;
        mName = name;
        mLevel2 = level2;
    }

    public void setLevel2(int level2) {
        mLevel2 = level2;
    }

    public void sendView() {
        mTracker.send("screen=" + mName, mLevel2);
    }
}
