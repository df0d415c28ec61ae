/*
 * The launcher activity. When a content package is stored, it shows that package's cover right
 * away without refreshing the kiosque. Otherwise it shows a progress bar, refreshes the kiosque,
 * and shows the newest package once the refresh succeeds. The cover fragment reports back through
 * CoverListener, and onCoverReady hides the progress. Clicks on packages and supplements, and a
 * region choice, switch the cover, open a publication, or update the cover.
 */
package com.ixtazo.twpublishing.ui.to;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWDownloadHelper;
import com.ixtazo.twpublishing.api.TWKiosqueManager;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.dao.ContentPackagePublication;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.PublicationHelper;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWToastUtil;

/**
 * The launcher: shows the cover of the newest content package, loading the kiosque first when none
 * is stored yet.
 */
public class SideMenuMainActivity extends Activity implements TWAbstractCoverFragment.CoverListener {

    /**
     * Visible only while the first kiosque load runs or until the cover fragment reports it is
     * ready.
     */
    private View mStartProgressBar;
    /**
     * Null until showCover runs; openRegioSettings needs a cover to be shown first.
     */
    private TWCoverKiosqueFragment mCoverFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_side_menu_main);
        mStartProgressBar = findViewById(R.id.startProgressBar);

        // A stored package means the kiosque is not refreshed on this launch.
        ContentPackage newest = ContentPackageHelper.newestContentPackage(this);
        if (newest != null) {
            showCover(newest);
            return;
        }
        mStartProgressBar.setVisibility(View.VISIBLE);
        // The manager is application-wide, so this listener replaces any set earlier and still
        // receives callbacks after the activity is gone.
        TWKiosqueManager kiosqueManager = TWKiosqueManager.getInstance(this);
        kiosqueManager.setKiosqueChangeListener(new TWKiosqueManager.KiosqueChangeListener() {
            @Override
            public void onKiosqueUpdateStarted() {
            }

            @Override
            public void onKiosqueUpdated() {
                // Queried again because the refresh has just stored the kiosque's packages. It can
                // still be null if the kiosque listed none.
                ContentPackage newest = ContentPackageHelper.newestContentPackage(SideMenuMainActivity.this);
                if (newest != null) {
                    showCover(newest);
                } else {
                    // Nothing to show: the progress is hidden and the screen stays empty.
                    mStartProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onKiosqueUpdateFailed(TWApiException e) {
                TWToastUtil.showTWToast(SideMenuMainActivity.this, R.string.kiosque_update_failed);
                mStartProgressBar.setVisibility(View.GONE);
            }
        });
        kiosqueManager.refreshKiosquePublications();
    }

    private void showCover(ContentPackage contentPackage) {
        Bundle arguments = new Bundle();
        arguments.putLong(TWAbstractCoverFragment.ARG_CONTENT_PACKAGE_ID, contentPackage.getContentPackageId());
        mCoverFragment = new TWCoverKiosqueFragment();
        mCoverFragment.setArguments(arguments);
        // Replacing discards the previous cover fragment, so only the latest requested package is
        // shown.
        getFragmentManager().beginTransaction().replace(R.id.coverContainer, mCoverFragment).commit();
    }

    /**
     * fromMenu and fromKiosque do not change anything here; every package click just swaps the
     * cover.
     */
    public void onContentPackageClicked(ContentPackage contentPackage, boolean fromMenu, boolean fromKiosque) {
        showCover(contentPackage);
    }

    public void onSpecialContentPackageClicked(ContentPackage contentPackage) {
        showCover(contentPackage);
    }

    public void onOpenSupplementClicked(ContentPackagePublication publication, boolean fromKiosque) {
        // Marked read before the viewer opens, even if no app can handle the intent. The PDF is
        // opened from its API URL, not from the downloaded file.
        PublicationHelper.markRead(publication.getPublicationId(), this);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TWDownloadHelper.getPublicationUrl(this, publication.getPublicationId()))));
    }

    public void openRegioSettings() {
        final String[] regions = getResources().getStringArray(R.array.regions);
        new AlertDialog.Builder(this)
                .setTitle(R.string.choose_regio)
                .setItems(regions, (dialog, which) -> {
                    // which indexes the same regions array the dialog lists, so the saved name is
                    // the one the user tapped.
                    TWPreferencesHelper.setRegioName(this, regions[which]);
                    mCoverFragment.updateCover();
                })
                .show();
    }

    @Override
    public void onCoverReady() {
        // Called by the cover fragment once its cover is shown; this is what ends the initial
        // progress.
        mStartProgressBar.setVisibility(View.GONE);
    }
}
