/*
 * Drives the main activity through its manifest start against the files in stubs/api or against
 * target/no-api. It checks the header cover, the start progress and failure toast, the kiosque row
 * of six covers and their badges, taps on covers, the tablet region dialog and the download
 * button. start stores the API address before building the activity, then polls until the row
 * holds six covers or a toast appears. row, text and badge look the views up afresh on each call,
 * so they see views replaced by later work.
 */
package com.ixtazo.twpublishing.ui.to;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtazo.twpublishing.ApiFiles;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.api.TWKiosqueManager;
import com.ixtazo.twpublishing.helper.PublicationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app as its manifest starts it, against the API's files in stubs/api.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuMainActivityTest {

    private SideMenuMainActivity mActivity;

    private void start(String api) throws InterruptedException {
        ApiFiles.use(api);
        mActivity = Robolectric.buildActivity(SideMenuMainActivity.class).setup().get();
        // && binds tighter than ||, so the wait ends at six covers or at any toast, and a failed
        // start stops at its toast instead of running the loop out.
        ApiFiles.await(() -> row() != null && row().getChildCount() == 6 || ShadowToast.getLatestToast() != null);
    }

    private ViewGroup row() {
        ViewGroup scrollView = mActivity.findViewById(R.id.horizontalKiosqueScrollView);
        // The scroll view's first child is the row of covers, and it is null until the row exists.
        return scrollView == null ? null : (ViewGroup) scrollView.getChildAt(0);
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private boolean badge(int index) {
        // Throws if the row or its child at index is missing, so call it only after start has
        // filled the row.
        return row().getChildAt(index).findViewById(R.id.sideMenuCoverBadge).getVisibility() == View.VISIBLE;
    }

    @Test
    public void startLoadsTheKiosqueThenShowsTheNewestCoverAndLaterShowsItAtOnce() throws Exception {
        ApiFiles.use("stubs/api");
        // Running only create lets the test see the start progress visible before start and resume
        // run.
        ActivityController<SideMenuMainActivity> controller = Robolectric.buildActivity(SideMenuMainActivity.class).create();
        mActivity = controller.get();
        View progress = mActivity.findViewById(R.id.startProgressBar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        controller.start().resume().visible();

        // The wait ends once a header text view is in the layout, which happens after the first
        // kiosque load.
        ApiFiles.await(() -> mActivity.findViewById(R.id.txtCoverBarText) != null);
        assertEquals("Le Journal - December 15, 2026", text(R.id.txtCoverBarText));
        assertEquals("December 15, 2026", text(R.id.txtKiosqueMainPublicationName));
        assertEquals(View.GONE, progress.getVisibility());
        ImageView cover = mActivity.findViewById(R.id.imgCover);
        // The cover's background arrives later than the header text, so wait for it before
        // checking the image.
        ApiFiles.await(() -> cover.getBackground() != null);
        assertNotNull(cover.getDrawable());

        // A second activity shows the header right after setup with no wait, because the kiosque
        // is already loaded.
        mActivity = Robolectric.buildActivity(SideMenuMainActivity.class).setup().get();
        assertEquals("Le Journal - December 15, 2026", text(R.id.txtCoverBarText));
    }

    @Test
    public void aFailedStartShowsAToastAndHidesTheProgress() throws Exception {
        start("target/no-api");
        assertEquals(mActivity.getString(R.string.kiosque_update_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, mActivity.findViewById(R.id.startProgressBar).getVisibility());
    }

    @Test
    public void theRowShowsEachPublicationAndOnlyRefreshesItsBadgesWhenUnchanged() throws Exception {
        start("stubs/api");
        // The cover at index 3 is tagged with the manager's publication at index 3, so the row
        // keeps the manager's order.
        assertEquals(TWKiosqueManager.getInstance(mActivity).getKiosquePublications().get(3).toString(), row().getChildAt(3).getTag().toString());
        assertTrue(badge(2));
        View mainCover = row().getChildAt(2);
        // Storing publication 11 and marking it read should clear the badge at index 2 after the
        // next refresh.
        PublicationHelper.storePublication(mActivity, 11, 101, "main");
        PublicationHelper.markRead(11, mActivity);

        TWKiosqueManager.getInstance(mActivity).refreshKiosquePublications();
        ApiFiles.await(() -> !badge(2));
        // assertSame shows that an unchanged list only updates badges and keeps the same cover
        // view instead of rebuilding the row.
        assertSame(mainCover, row().getChildAt(2));
        assertTrue(badge(3));
    }

    @Test
    public void tappingAMainPublicationShowsItsCoverAndAnExtraOneTakesTheSpecialRoute() throws Exception {
        start("stubs/api");
        row().getChildAt(2).performClick();
        // The new cover arrives asynchronously, so the wait watches the header text change.
        ApiFiles.await(() -> text(R.id.txtCoverBarText).endsWith("14, 2026"));
        assertEquals("Le Journal - December 14, 2026", text(R.id.txtCoverBarText));

        // The cover at index 4 takes a different route, and its header gets a different title.
        row().getChildAt(4).performClick();
        ApiFiles.await(() -> text(R.id.txtCoverBarText).startsWith("Hors"));
        assertEquals("Hors-série - December 12, 2026", text(R.id.txtCoverBarText));
    }

    @Test
    public void tappingAnUnknownSupplementDownloadsItsListThenOpensIt() throws Exception {
        start("stubs/api");
        // Index 3 is a supplement whose publication isn't stored, so the tap downloads its list
        // and then opens its PDF with a view intent.
        row().getChildAt(3).performClick();
        ApiFiles.await(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().endsWith("stubs/api/publications/12.pdf"));
        // Opening the supplement also marks publication 12 read.
        assertTrue(PublicationHelper.publicationForPublicationId(12, mActivity).getRead());
    }

    @Test
    public void aSupplementListArrivingAfterItsCoverIsReplacedOpensNothing() throws Exception {
        start("stubs/api");
        // Tapping index 3 and then at once index 2 means the supplement's list arrives after its
        // cover has been replaced.
        row().getChildAt(3).performClick();
        row().getChildAt(2).performClick();
        // The cover is replaced before the main thread can hear that the list arrived.
        mActivity.getFragmentManager().executePendingTransactions();
        // Wait until the list is stored, then give the background thread time to post and run
        // everything queued on the main looper.
        ApiFiles.await(() -> PublicationHelper.publicationForPublicationId(12, mActivity) != null);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(R.id.txtCoverBarText).endsWith("14, 2026"));
        // No activity is started: a late list must not open a supplement whose cover is gone.
        assertNull(shadowOf(mActivity).peekNextStartedActivity());
    }

    @Test
    public void tappingACoverDuringADownloadOnlyShowsTheToast() throws Exception {
        start("stubs/api");
        ((TWApplication) mActivity.getApplication()).setDownloading(true);
        // With the downloading flag set, the tap must only show the toast and store no
        // publication.
        row().getChildAt(3).performClick();
        assertEquals(mActivity.getString(R.string.downloading_in_progress), ShadowToast.getTextOfLatestToast());
        assertNull(PublicationHelper.publicationForPublicationId(12, mActivity));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void theRegionChosenFromTheTabletHeaderShowsInIt() throws Exception {
        // On sw600dp the header starts with the region, which is the first of the regions array
        // until one is chosen; picking item 2 in the dialog replaces it.
        start("stubs/api");
        assertEquals("Bruxelles - December 15, 2026", text(R.id.txtCoverBarText));
        mActivity.findViewById(R.id.kiosqueRegioDropdownIcon).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(2);
        assertEquals("Namur - December 15, 2026", text(R.id.txtCoverBarText));
    }

    @Test
    public void theDownloadButtonDownloadsTheContentPackageWithItsProgress() throws Exception {
        start("stubs/api");
        ProgressBar progressBar = mActivity.findViewById(R.id.coverDownloadProgressBar);
        TWApplication application = (TWApplication) mActivity.getApplication();
        // While the download runs, the progress bar is visible, the bottom layout has a background
        // and the application's downloading flag is set.
        mActivity.findViewById(R.id.coverDownloadButton).performClick();
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        assertNotNull(mActivity.findViewById(R.id.layoutCoverBottom).getBackground());
        assertTrue(application.isDownloading());

        // Once the flag clears, the progress resets to 0 and hides, the button returns, and only
        // the cover at index 2 keeps its badge.
        ApiFiles.await(() -> !application.isDownloading());
        assertEquals(View.GONE, progressBar.getVisibility());
        assertEquals(0, progressBar.getProgress());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.coverDownloadButton).getVisibility());
        assertTrue(!badge(0) && !badge(1) && badge(2));
        // A successful download also sends an analytics hit with cta_context=successful.
        assertTrue(ShadowLog.getLogsForTag("ATInternet").stream().anyMatch(log -> log.msg.contains("cta_context=successful")));
    }
}
