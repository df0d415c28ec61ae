/*
 * Keeps the kiosque, meaning the publications the API currently offers, for the application. A
 * refresh reads kiosque.json on a TWDownloadHelper thread. It upserts each content package into
 * the database, builds the publication list, and downloads the cover thumb of each content package
 * whose main publication has no thumb file yet. The new list replaces the held one only when the
 * whole job succeeds, on the main thread. A failure keeps the previous list and reports the
 * exception to the listener.
 */
package com.ixtazo.twpublishing.api;

import android.content.Context;

import com.ixtazo.twpublishing.api.model.TWKiosquePublication;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.TWDownloadFileManager;
import com.ixtazo.twpublishing.service.CoverDownloadService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The kiosque: the publications the API offers now, with their content packages.
 */
public class TWKiosqueManager {

    public interface KiosqueChangeListener {
        void onKiosqueUpdateStarted();

        void onKiosqueUpdated();

        void onKiosqueUpdateFailed(TWApiException e);
    }

    /**
     * Rebuilt whenever a call brings a different application context, which drops the previous
     * listener and list.
     */
    private static TWKiosqueManager sInstance;

    private final Context mContext;
    private KiosqueChangeListener mListener;
    /**
     * Written only on the main thread from onDownloadCompleted.
     */
    private ArrayList<TWKiosquePublication> mKiosquePublications;

    private TWKiosqueManager(Context context) {
        mContext = context;
    }

    /**
     * synchronized so two threads cannot both build an instance on first use.
     */
    public static synchronized TWKiosqueManager getInstance(Context context) {
        // One manager per application, like the database.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new TWKiosqueManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public void setKiosqueChangeListener(KiosqueChangeListener listener) {
        mListener = listener;
    }

    /**
     * The publications of the last successful refresh, or null before the first.
     */
    public ArrayList<TWKiosquePublication> getKiosquePublications() {
        return mKiosquePublications;
    }

    /**
     * Reads the kiosque from the API, stores its content packages and downloads their missing cover
     * thumbs. The listener, the one set when each callback comes, hears how it goes.
     */
    public void refreshKiosquePublications() {
        // Called on the caller's thread before any work starts; the later callbacks arrive on the
        // main thread.
        if (mListener != null) {
            mListener.onKiosqueUpdateStarted();
        }
        // Filled on the worker thread and handed over only on success, so readers never see a
        // half-built list.
        final ArrayList<TWKiosquePublication> publications = new ArrayList<>();
        TWDownloadHelper downloadHelper = new TWDownloadHelper(mContext);
        downloadHelper.setOnDownloadContentPackagePublicationListener(new TWDownloadHelper.onDownloadContentPackagePublicationListener() {
            @Override
            public void onDownloadFailed(TWApiException exception) {
                if (mListener != null) {
                    mListener.onKiosqueUpdateFailed(exception);
                }
            }

            @Override
            public void onDownloadCompleted() {
                mKiosquePublications = publications;
                if (mListener != null) {
                    mListener.onKiosqueUpdated();
                }
            }
        });
        // Any exception in this body, whether JSON, date parsing or a thumb download, fails the
        // whole refresh.
        downloadHelper.inBackground(() -> {
            JSONObject kiosque = new JSONObject(TWDownloadHelper.read(TWAppManager.getApiUrl(mContext) + "kiosque.json"));
            JSONArray contentPackages = kiosque.getJSONArray("contentPackages");
            // Dates must look like yyyy-MM-dd and parse to midnight in the device's default time
            // zone; Locale.US keeps the parsing independent of the user's language.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Content packages are stored before any publication is read, so a later failure
            // leaves them stored and newestContentPackage can already see them.
            for (int i = 0; i < contentPackages.length(); i++) {
                JSONObject cp = contentPackages.getJSONObject(i);
                ContentPackageHelper.storeContentPackage(mContext, cp.getLong("contentPackageId"), cp.getString("contentPackageName"),
                        dateFormat.parse(cp.getString("contentPackagePublicationDate")), cp.getString("contentPackageFormat"));
            }
            JSONArray items = kiosque.getJSONArray("publications");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                TWKiosquePublication publication = new TWKiosquePublication();
                publication.publicationId = item.getLong("publicationId");
                publication.contentPackageId = item.getLong("contentPackageId");
                publication.thumbnailPublicationPageId = item.getLong("thumbnailPublicationPageId");
                publication.publicationType = item.getString("publicationType");
                publications.add(publication);
                // A content package's cover thumb is its main publication's thumbnail page.
                File thumb = TWDownloadFileManager.getContentPackageCoverThumbFile(publication.contentPackageId, mContext);
                // Only a "main" publication, in any letter case, supplies the cover. An existing
                // thumb is never downloaded again, so a changed cover on the server does not
                // replace it.
                if (publication.publicationType.equalsIgnoreCase("main") && !thumb.exists()) {
                    // A thumb download that fails deletes the partial file and aborts the refresh,
                    // so the next refresh tries it again.
                    TWDownloadHelper.downloadFile(CoverDownloadService.getCoverDownloadUrl(mContext, (int) publication.contentPackageId,
                            (int) publication.thumbnailPublicationPageId, false), thumb);
                }
            }
        });
    }
}
