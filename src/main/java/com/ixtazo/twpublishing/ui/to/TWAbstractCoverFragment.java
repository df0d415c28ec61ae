/*
 * Base for a content package's cover screen. It reads the package id from its arguments in
 * onCreate and builds the cover once its view exists. Subclasses draw it and its buttons through
 * the abstract hooks. downloadClickListener runs a TWDownloadHelper download of the whole package.
 * While it runs, the application's downloading flag is raised and progress is shown. The end is
 * always reported to analytics with its outcome and followed by updateCover. updateButton chooses
 * between a read button and a download button from the stored flags.
 */
package com.ixtazo.twpublishing.ui.to;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.analytics.TWAnalyticsXiti;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWDownloadHelper;
import com.ixtazo.twpublishing.helper.PublicationHelper;

/**
 * The cover of one content package, whose id comes in the arguments, with its download button.
 */
public abstract class TWAbstractCoverFragment extends Fragment {

    /**
     * Argument key for the content package id. Without it, getLong returns 0.
     */
    public static final String ARG_CONTENT_PACKAGE_ID = "contentPackageId";

    public interface CoverListener {
        void onCoverReady();
    }

    /**
     * Set once in onCreate from the arguments.
     */
    protected long mContentPackageId;
    protected View mCoverDownloadButton;
    /**
     * Cleared while a download runs, so subclasses can hide the download button; restored when the
     * download ends, whatever the outcome.
     */
    protected boolean mShowDownloadButton = true;
    /**
     * Null when the hosting activity does not implement CoverListener, so subclasses must check it
     * before calling onCoverReady.
     */
    protected CoverListener mListener;

    /**
     * Downloads the content package: the progress shows while it runs, and the cover is updated at
     * the end.
     */
    protected final View.OnClickListener downloadClickListener = v -> {
        // Requires the application class to be TWApplication, otherwise the cast throws
        // ClassCastException.
        final TWApplication application = (TWApplication) getLifecycleActivity().getApplicationContext();
        // The id is copied at click time, so the callbacks and the analytics event refer to the
        // package that started the download.
        final long contentPackageId = mContentPackageId;
        mShowDownloadButton = false;
        application.setDownloading(true);
        showDownloadProgress(true);
        // The helper is given the application, so the download outlives the activity.
        TWDownloadHelper downloadHelper = new TWDownloadHelper(application);
        downloadHelper.setOnDownloadContentPackagePublicationListener(new TWDownloadHelper.onDownloadContentPackagePublicationListener() {
            @Override
            public void onDownloadProgress(int progress, String msg) {
                // Called on the download thread, so implementations must move any view change to
                // the main thread themselves.
                updateDownloadProgress(progress, msg);
            }

            @Override
            public void onDownloadFailed(TWApiException exception) {
                downloadEnded(false);
            }

            @Override
            public void onDownloadCompleted() {
                downloadEnded(true);
            }

            // Runs on the main thread for both outcomes. The flag and the button are restored
            // before the cover is redrawn, so updateCover sees the final state.
            private void downloadEnded(boolean success) {
                application.setDownloading(false);
                mShowDownloadButton = true;
                TWAnalyticsXiti.getInstance().sendDownloadEventType(application, "default", contentPackageId, success);
                // Redraws the cover even if the fragment has since left its activity.
                updateCover();
            }
        });
        downloadHelper.downloadContentPackage(contentPackageId);
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Takes the listener from the attaching context, and drops it when that context is not a
        // CoverListener.
        mListener = context instanceof CoverListener ? (CoverListener) context : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentPackageId = getArguments().getLong(ARG_CONTENT_PACKAGE_ID);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, for example after a configuration change, so the cover
        // reflects the current download flags.
        updateCover();
    }

    /**
     * Shared entry point to the host activity for this class and its subclasses.
     */
    public Activity getLifecycleActivity() {
        return getActivity();
    }

    protected void updateButton() {
        // A package counts as downloaded only when it has stored publications and all of them are
        // flagged, so a package whose list was never fetched gets the download button.
        if (PublicationHelper.isContentPackageDownloaded(mContentPackageId, getLifecycleActivity())) {
            showReadButton(false);
        } else {
            // null asks the subclass for the download button without a custom message.
            setDownloadButtonState(null);
        }
    }

    public abstract void showDownloadProgress(boolean val);

    public abstract void updateDownloadProgress(int progress, String msg);

    public abstract void showReadButton(boolean bReadAndDelete);

    public abstract void setDownloadButtonState(String msg);

    public abstract void hideCoverButtons();

    protected abstract void updateCover();

    protected abstract void updateCover(boolean putInCredentialsCache);
}
