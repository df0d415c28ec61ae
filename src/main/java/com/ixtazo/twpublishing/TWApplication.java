/*
 * Application subclass that starts the Xiti analytics singleton when the process starts and keeps
 * a process-wide flag that cover fragments raise during downloads.
 */
package com.ixtazo.twpublishing;

import android.app.Application;

import com.ixtazo.twpublishing.analytics.TWAnalyticsXiti;

public class TWApplication extends Application {

    /**
     * Set true by TWAbstractCoverFragment when a download starts and false when it ends, whether
     * it succeeded or failed.
     */
    private boolean mDownloading;

    @Override
    public void onCreate() {
        super.onCreate();
        TWAnalyticsXiti.getInstance().initialize(this);
    }

    public boolean isDownloading() {
        return mDownloading;
    }

    public void setDownloading(boolean downloading) {
        mDownloading = downloading;
    }
}
