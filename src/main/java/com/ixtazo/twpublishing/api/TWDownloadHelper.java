/*
 * Runs API downloads on a new thread per request and reports how each one ends on the main thread.
 * downloadContentPackage reads a content package's publications.json, stores each publication
 * through PublicationHelper, then saves each PDF under the files folder and marks it downloaded.
 * inBackground wraps any job body, and TWKiosqueManager reuses it for its own job. The listener
 * must be set before a job starts, because every callback uses it without a null check.
 */
package com.ixtazo.twpublishing.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.helper.PublicationHelper;
import com.ixtazo.twpublishing.helper.TWDownloadFileManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads from the API on a thread of its own; the listener hears on the main thread how it ended.
 */
public class TWDownloadHelper {

    private static final String TAG = "TWDownloadHelper";

    /**
     * After each job, exactly one of onDownloadFailed or onDownloadCompleted is posted to the main
     * thread, never both.
     */
    public interface onDownloadContentPackagePublicationListener {
        void onDownloadFailed(TWApiException exception);

        void onDownloadCompleted();

        /**
         * Called on the download's thread after each publication file, with the percentage done.
         */
        default void onDownloadProgress(int progress, String msg) {
        }
    }

    /**
     * Lets a job body throw any exception; inBackground turns it into onDownloadFailed.
     */
    interface Download {
        void run() throws Exception;
    }

    private final Context mContext;
    private onDownloadContentPackagePublicationListener mListener;

    public TWDownloadHelper(Context context) {
        // Only the application context is kept, so the helper and its thread do not hold on to an
        // activity.
        mContext = context.getApplicationContext();
    }

    public void setOnDownloadContentPackagePublicationListener(onDownloadContentPackagePublicationListener listener) {
        mListener = listener;
    }

    /**
     * Stores the publication rows without downloading any file; the listener still gets completed
     * or failed.
     */
    public void downloadOnlyPublicationList(final int contentPackageId) {
        inBackground(() -> downloadPublicationList(contentPackageId));
    }

    /**
     * Downloads the content package's publication list, then each publication's file.
     */
    public void downloadContentPackage(final long contentPackageId) {
        inBackground(() -> {
            // A failure in the list stops the job before any file is fetched, and nothing is
            // marked downloaded.
            List<Long> publicationIds = downloadPublicationList(contentPackageId);
            for (int i = 0; i < publicationIds.size(); i++) {
                long publicationId = publicationIds.get(i);
                // Files are fetched one at a time in list order; the first failure ends the loop.
                // Files saved before it stay on disk and stay marked downloaded.
                downloadFile(getPublicationUrl(mContext, publicationId),
                        TWDownloadFileManager.getDownloadFile(mContext, "publications/" + publicationId + ".pdf"));
                // The flag is set only after the whole file is written, so a failed file is never
                // marked downloaded.
                PublicationHelper.markDownloaded(publicationId, mContext);
                // Integer division: with 3 publications the steps are 1*100/3 = 33, then 66, then
                // 100. This runs on the worker thread, not the main thread.
                mListener.onDownloadProgress((i + 1) * 100 / publicationIds.size(),
                        mContext.getString(R.string.download_progress, i + 1, publicationIds.size()));
            }
        });
    }

    public static String getPublicationUrl(Context context, long publicationId) {
        return TWAppManager.getApiUrl(context) + "publications/" + publicationId + ".pdf";
    }

    private List<Long> downloadPublicationList(long contentPackageId) throws Exception {
        // Example: contentPackageId 12 reads <apiUrl>contentpackages/12/publications.json, which
        // must be a JSON array. A missing publicationId or publicationType key throws
        // JSONException and fails the job.
        JSONArray publications = new JSONArray(read(TWAppManager.getApiUrl(mContext) + "contentpackages/" + contentPackageId + "/publications.json"));
        List<Long> publicationIds = new ArrayList<>();
        for (int i = 0; i < publications.length(); i++) {
            JSONObject publication = publications.getJSONObject(i);
            publicationIds.add(publication.getLong("publicationId"));
            // Rows are written while the list is parsed, so a parse error partway through keeps
            // the rows already stored.
            PublicationHelper.storePublication(mContext, publication.getLong("publicationId"), contentPackageId, publication.getString("publicationType"));
        }
        return publicationIds;
    }

    /**
     * The Handler is bound to the main looper, so callbacks reach the main thread whichever thread
     * called this. Package-private so TWKiosqueManager can run its own body here.
     */
    void inBackground(final Download download) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                download.run();
                // Posted only when run returned normally; any Exception goes to the catch instead.
                mainHandler.post(() -> mListener.onDownloadCompleted());
            } catch (Exception e) {
                Log.e(TAG, "Download failed", e);
                // The message is e.toString(), meaning the exception class name and its message;
                // the original exception stays as the cause.
                mainHandler.post(() -> mListener.onDownloadFailed(new TWApiException(e.toString(), e)));
            }
        }).start();
    }

    /**
     * Buffers the whole response in memory and decodes it as UTF-8, so it suits only small JSON
     * bodies.
     */
    static String read(String url) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(url, out);
        return out.toString("UTF-8");
    }

    /**
     * Downloads to the file; a failed download leaves no file behind.
     */
    static void downloadFile(String url, File file) throws IOException {
        // Creates the folders for the target path; a file already there is overwritten.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            copy(url, out);
        } catch (IOException e) {
            // Only an IOException reaches here. The partial file is removed and the same exception
            // is rethrown to the job.
            file.delete();
            throw e;
        }
    }

    /**
     * Streams the URL in 8 KB chunks until read returns -1. The input stream is closed here; the
     * caller owns and closes out.
     */
    private static void copy(String url, OutputStream out) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
            }
        }
    }
}
