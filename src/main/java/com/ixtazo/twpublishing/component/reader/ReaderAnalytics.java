/*
 * Lazily created singleton that forwards reader events to Xiti; opening the kiosque is sent as a
 * screen view named "Kiosque".
 */
package com.ixtazo.twpublishing.component.reader;

import com.ixtazo.twpublishing.analytics.TWAnalyticsXiti;

public class ReaderAnalytics {

    private static ReaderAnalytics sInstance;

    public static ReaderAnalytics getInstance() {
        if (sInstance == null) {
            sInstance = new ReaderAnalytics();
        }
        return sInstance;
    }

    public void sendNMOOpenKiosqueEvent() {
        TWAnalyticsXiti.getInstance().sendScreenView("Kiosque");
    }
}
