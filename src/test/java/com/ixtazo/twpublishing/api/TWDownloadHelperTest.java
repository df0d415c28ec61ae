/*
 * Runs the kiosque refresh and the two download calls against the files in stubs/api, polling with
 * ApiFiles.await until background work posts back. The listener on each helper writes completed or
 * failed into mEnd. The tests reset mEnd to null before each new call, so the next wait watches
 * only that call's outcome. The checks cover the refreshed publication list and stored content
 * packages, cover thumbnails of the same size as the folder's files, downloaded flags surviving a
 * second store of the list, and a failed download leaving its publication unmarked.
 */
package com.ixtazo.twpublishing.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixtazo.twpublishing.ApiFiles;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.PublicationHelper;
import com.ixtazo.twpublishing.helper.TWDownloadFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The kiosque refresh and the downloads, against the API's files in stubs/api.
 */
@RunWith(RobolectricTestRunner.class)
public class TWDownloadHelperTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * A one-slot array lets the anonymous listener write into a final field. Null means no outcome
     * yet.
     */
    private final String[] mEnd = new String[1];

    /**
     * Every helper this builds reports into the same mEnd slot.
     */
    private TWDownloadHelper helper() {
        TWDownloadHelper helper = new TWDownloadHelper(mContext);
        helper.setOnDownloadContentPackagePublicationListener(new TWDownloadHelper.onDownloadContentPackagePublicationListener() {
            @Override
            public void onDownloadFailed(TWApiException exception) {
                mEnd[0] = "failed";
            }

            @Override
            public void onDownloadCompleted() {
                mEnd[0] = "completed";
            }
        });
        return helper;
    }

    @Test
    public void theRefreshKeepsThePublicationsStoresTheContentPackagesAndFetchesTheirCovers() throws Exception {
        ApiFiles.use("stubs/api");
        TWKiosqueManager kiosqueManager = TWKiosqueManager.getInstance(mContext);
        kiosqueManager.refreshKiosquePublications();
        // The wait ends once the manager holds a publication list.
        ApiFiles.await(() -> kiosqueManager.getKiosquePublications() != null);

        assertEquals(6, kiosqueManager.getKiosquePublications().size());
        assertEquals("TWKiosquePublication{publicationId=22, contentPackageId=102, thumbnailPublicationPageId=1022, publicationType=supplement}",
                kiosqueManager.getKiosquePublications().get(5).toString());
        assertEquals("Extra", ContentPackageHelper.contentPackageForContentPackageId(102, mContext).getContentPackageFormat());
        assertEquals(103, ContentPackageHelper.newestContentPackage(mContext).getContentPackageId());
        // The cover stored for content package 101 must have the same length as
        // covers/101_1011.png in the folder.
        assertEquals(new File("stubs/api/covers/101_1011.png").length(),
                TWDownloadFileManager.getContentPackageCoverThumbPathWithID(101, mContext).length());
        // The refresh alone does not store publication 11.
        assertNull(PublicationHelper.publicationForPublicationId(11, mContext));
    }

    @Test
    public void aDownloadedContentPackageKeepsItsFlagsWhenItsListIsStoredAgain() throws Exception {
        ApiFiles.use("stubs/api");
        helper().downloadContentPackage(101);
        ApiFiles.await(() -> mEnd[0] != null);
        assertEquals("completed", mEnd[0]);
        assertTrue(new File(mContext.getFilesDir(), "publications/12.pdf").exists());
        assertTrue(PublicationHelper.isContentPackageDownloaded(101, mContext));

        mEnd[0] = null;
        // Storing the list of 101 again must keep publication 12 marked downloaded, while package
        // 102 stays not downloaded.
        helper().downloadOnlyPublicationList(101);
        ApiFiles.await(() -> mEnd[0] != null);
        assertTrue(PublicationHelper.publicationForPublicationId(12, mContext).getDownloaded());
        assertFalse(PublicationHelper.isContentPackageDownloaded(102, mContext));
    }

    @Test
    public void aFailedDownloadMarksNothing() throws Exception {
        ApiFiles.use("stubs/api");
        // First store the list of 102 from the working folder, so that publication 21 exists
        // before the failing download.
        helper().downloadOnlyPublicationList(102);
        ApiFiles.await(() -> mEnd[0] != null);
        assertNotNull(PublicationHelper.publicationForPublicationId(21, mContext));

        mEnd[0] = null;
        // After switching to target/no-api, the next download is expected to report failed.
        ApiFiles.use("target/no-api");
        helper().downloadContentPackage(102);
        ApiFiles.await(() -> mEnd[0] != null);
        assertEquals("failed", mEnd[0]);
        // The failure leaves publication 21 stored but not marked downloaded.
        assertFalse(PublicationHelper.publicationForPublicationId(21, mContext).getDownloaded());
    }
}
