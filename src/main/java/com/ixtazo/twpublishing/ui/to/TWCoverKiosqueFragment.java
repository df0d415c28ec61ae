/*
 * Shows one edition's cover in a kiosque screen, with a horizontal strip of tappable kiosque
 * publications beneath it. The cover image, the header text and the download-progress bar are
 * drawn from the content package named by mContentPackageId, which the parent cover fragment
 * holds. The strip is rebuilt from the TWKiosqueManager list each time the cover refreshes, each
 * time the fragment resumes and each time the manager reports an update. The manager listener is
 * set in onResume and cleared in onPause, so callbacks arrive only while the fragment is in the
 * foreground. Tapping a strip item passes main editions and supplements to the hosting
 * SideMenuMainActivity, first downloading a supplement's publication list if no local copy exists.
 */
package com.ixtazo.twpublishing.ui.to;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWDownloadHelper;
import com.ixtazo.twpublishing.api.TWHorsSerieValidationEnum;
import com.ixtazo.twpublishing.api.TWKiosqueManager;
import com.ixtazo.twpublishing.api.model.TWKiosquePublication;
import com.ixtazo.twpublishing.component.reader.ReaderAnalytics;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.dao.ContentPackagePublication;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.PublicationHelper;
import com.ixtazo.twpublishing.helper.TWDownloadFileManager;
import com.ixtazo.twpublishing.helper.UiHelper;
import com.ixtazo.twpublishing.service.CoverDownloadService;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWToastUtil;
import com.ixtazo.twpublishing.utils.TWUtils;
import com.ixtazo.twpublishing.utils.Typefaces;
import com.ixtazo.twpublishing.view.SideMenuCoverView;
import com.ixtazo.twpublishing.view.ViewExtensions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * NMO Cover, Kiosque variant
 */
public class TWCoverKiosqueFragment extends TWAbstractCoverFragment {

    private static final String TAG = "TWCoverKiosqueFragment";
    /**
     * Cover image view; its layout-driven size is read from mCoverLayout, not from this view.
     */
    private ImageView mImgCover;
    private RelativeLayout mImgCoverParent;
    private RelativeLayout mReaderHeaderBar;
    private RelativeLayout mLayoutCoverBottomButtons;
    private RelativeLayout mCoverLayout;
    /**
     * Text beside the progress bar; it is cleared when progress is hidden and left unchanged when
     * updateDownloadProgress gets a null message.
     */
    private TextView txtDownloadProgress;
    private ProgressBar mCoverDownloadProgressBar;
    /**
     * Header text; a null value here also means the view is not created yet, and updateCover
     * returns early on it.
     */
    private TextView txtCoverBarText;
    private TextView txtKiosqueMainPublicationName;
    /**
     * Spinner shown while the kiosque manager refreshes its publication list.
     */
    private ProgressBar mKiosqueUpdateProgressBar;
    /**
     * Holds at most one LinearLayout, whose children are SideMenuCoverView items each tagged with
     * its TWKiosquePublication; updateKiosque relies on this shape.
     */
    private HorizontalScrollView mHorizontalScrollView;


    @Override
    public void showDownloadProgress(boolean val) {
        Log.e(TAG, "showDownloadProgress " + val);
        // Calls can come before onCreateView has bound the views; returning here leaves nothing
        // half updated.
        if (mCoverDownloadProgressBar == null) {
            return;
        }
        mCoverDownloadProgressBar.setVisibility(val ? View.VISIBLE : View.GONE);
        // The download button and the progress bar swap places, so only one is visible at a time.
        mCoverDownloadButton.setVisibility(val ? View.GONE : View.VISIBLE);
        txtDownloadProgress.setVisibility(val ? View.VISIBLE : View.GONE);
        // Hiding progress resets the bar to 0 and clears its text, so the next download starts
        // from an empty state, and lets the parent refresh the button through updateButton.
        if (!val) {
            mCoverDownloadProgressBar.setProgress(0);
            txtDownloadProgress.setText("");

            updateButton();

            if (mLayoutCoverBottomButtons != null) {
                // setBackground is used from Jelly Bean on; older platforms need the deprecated
                // setBackgroundDrawable for the same effect.
                if (TWUtils.hasJellyBean()) {
                    mLayoutCoverBottomButtons.setBackground(null);
                } else {
                    //noinspection deprecation
                    mLayoutCoverBottomButtons.setBackgroundDrawable(null);
                }
            }
        } else {

            // While progress shows, a gradient drawable sits behind the bottom buttons; it is
            // removed again when progress hides.
            if (mLayoutCoverBottomButtons != null) {
                if (TWUtils.hasJellyBean()) {
                    mLayoutCoverBottomButtons.setBackground(getResources().getDrawable(R.drawable.cover_button_gradient_backgorund));
                } else {
                    //noinspection deprecation
                    mLayoutCoverBottomButtons.setBackgroundDrawable(getResources().getDrawable(R.drawable.cover_button_gradient_backgorund));
                }
            }
        }

        TWAppManager.isTabletAvailable(getLifecycleActivity());
    }

    @Override
    public void updateDownloadProgress(final int progress, final String msg) {
        // Posting to the bar's message queue lets download code call this from a background
        // thread; the view changes then run on the UI thread.
        mCoverDownloadProgressBar.post(new Runnable() {
            @Override
            public void run() {
                mCoverDownloadProgressBar.setProgress(progress);
                // A null message keeps the text already shown and only moves the bar.
                if (msg != null)
                    txtDownloadProgress.setText(msg);
            }
        });
    }

    /**
     * Left empty, so requests to show a read button have no effect on this cover.
     */
    @Override
    public void showReadButton(boolean bReadAndDelete) {
    }

    /**
     * Left empty, so download-button text set by callers is not shown here.
     */
    @Override
    public void setDownloadButtonState(String msg) {
    }

    @Override
    public void hideCoverButtons() {
        // INVISIBLE keeps the buttons' space in the layout, unlike GONE, so the cover does not
        // shift.
        mLayoutCoverBottomButtons.setVisibility(View.INVISIBLE);
    }


    @Override
    protected void updateCover() {
        // Without an activity the content-package lookups below cannot run, and without views
        // nothing can be drawn.
        if (getLifecycleActivity() == null || txtCoverBarText == null) {
            return;
        }

        showCoverButtons();
        updateCoverImage();
        // Progress is shown exactly when the download button is not; with mShowDownloadButton true
        // the bar is hidden and the button visible.
        showDownloadProgress(!mShowDownloadButton);

        // The header text is chosen by the first matching setting: date only; then, on tablets,
        // region name plus date; then, on phones, package name with or without the date.
        if (TWAppManager.showDateOnKiosqueTitle(getContext())) {
            ContentPackage cp = ContentPackageHelper.contentPackageForContentPackageId(mContentPackageId, getLifecycleActivity());
            final String pDate = ContentPackageHelper.getFormattedPublicationDate(getLifecycleActivity(), cp.getContentPackagePublicationDate(), false);

            txtCoverBarText.setText(pDate);
            Typeface tf = Typefaces.get(getLifecycleActivity(), getResources().getString(R.string.default_font));
            txtCoverBarText.setTypeface(tf);
        } else if (TWAppManager.tabletCoverShowHeaderText(getLifecycleActivity()) && TWUtils.isTablet(getLifecycleActivity())) {
            ContentPackage cp = ContentPackageHelper.contentPackageForContentPackageId(mContentPackageId, getLifecycleActivity());
            final String pDate = ContentPackageHelper.getFormattedPublicationDate(getLifecycleActivity(), cp.getContentPackagePublicationDate(), false);
            // Example: region "North" and date "12 March" give "North - 12 March".
            txtCoverBarText.setText(TWPreferencesHelper.getRegioName(getLifecycleActivity()) + " - " + pDate);

        } else if (TWAppManager.phoneCoverShowHeaderText(getLifecycleActivity())) {
            ContentPackage cp = ContentPackageHelper.contentPackageForContentPackageId(mContentPackageId, getLifecycleActivity());
            final String pDate = ContentPackageHelper.getFormattedPublicationDate(getLifecycleActivity(), cp.getContentPackagePublicationDate(), false);
            if (TWAppManager.kiosqueShowCpNameCpDate(getLifecycleActivity())) {
                txtCoverBarText.setText(cp.getContentPackageName() + " - " + pDate);
            } else {
                txtCoverBarText.setText(cp.getContentPackageName());
            }
            // In the phone case the date also goes to the main publication label, whichever header
            // form was chosen.
            txtKiosqueMainPublicationName.setText(pDate);
        }

        // The strip is redrawn after the header so it matches the current kiosque list.
        updateKiosque();

        ReaderAnalytics.getInstance().sendNMOOpenKiosqueEvent();
        if (mListener != null) {
            // Signals the listener only after image, header and strip are all refreshed.
            mListener.onCoverReady();
        }
    }


    /**
     * The flag is ignored; both overloads run the same refresh.
     */
    @Override
    protected void updateCover(boolean putInCredentialsCache) {
        updateCover();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.layout_nextgen_cover_kiosque, null);
        mImgCover = rootView.findViewById(R.id.imgCover);
        mImgCoverParent = rootView.findViewById(R.id.imgCoverParent);
        mReaderHeaderBar = rootView.findViewById(R.id.readerHeaderBar);
        mLayoutCoverBottomButtons = rootView.findViewById(R.id.layoutCoverBottom);
        mCoverLayout = rootView.findViewById(R.id.coverLayout);
        txtDownloadProgress = rootView.findViewById(R.id.txtDownloadProgress);
        mCoverDownloadButton = rootView.findViewById(R.id.coverDownloadButton);
        mCoverDownloadButton.setOnClickListener(downloadClickListener);
        mCoverDownloadProgressBar = rootView.findViewById(R.id.coverDownloadProgressBar);
        txtCoverBarText = rootView.findViewById(R.id.txtCoverBarText);
        // Widens the header's touch target by 300 to its right, so taps near the text still count.
        UiHelper.extendTouchAreaToRight(rootView, txtCoverBarText, 300);
        // The region dropdown is wired only when enabled for the cover; both the text and its icon
        // open region settings, and both casts assume the host activity is a SideMenuMainActivity.
        if (TWAppManager.isRegioDropdownAvailableOnCover(getLifecycleActivity())) {
            txtCoverBarText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SideMenuMainActivity) getLifecycleActivity()).openRegioSettings();
                }
            });
            ImageView iconView = rootView.findViewById(R.id.kiosqueRegioDropdownIcon);
            // The layout may lack the dropdown icon; then only the header text reacts to taps.
            if (iconView != null) {
                iconView.setVisibility(View.VISIBLE);
                UiHelper.extendTouchAreaToRight((View)iconView.getParent(), iconView, 300);
                iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((SideMenuMainActivity) getLifecycleActivity()).openRegioSettings();
                    }
                });
            }
        }

        ReaderAnalytics.getInstance().sendNMOOpenKiosqueEvent();
        txtKiosqueMainPublicationName = rootView.findViewById(R.id.txtKiosqueMainPublicationName);
        mKiosqueUpdateProgressBar = rootView.findViewById(R.id.kisosqueUpdateProgressBar);
        // The header bar is forced visible whatever the layout declares.
        mReaderHeaderBar.setVisibility(View.VISIBLE);
        mHorizontalScrollView = rootView.findViewById(R.id.horizontalKiosqueScrollView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the manager's current list first, so the screen is filled before the
        // network refresh below finishes.
        updateCoverImage();
        updateKiosque();

        // The listener is registered before refreshKiosquePublications so the start and finish
        // callbacks of that refresh are caught.
        TWKiosqueManager.getInstance(getLifecycleActivity()).setKiosqueChangeListener(new TWKiosqueManager.KiosqueChangeListener() {
            @Override
            public void onKiosqueUpdateStarted() {
                showKiosqueUpdateProgressbar(true);
            }

            // On success the strip is rebuilt and then the spinner hidden; on failure only the
            // spinner is hidden and the old strip stays.
            @Override
            public void onKiosqueUpdated() {
                Log.d(TAG,"kiosquePublications: " + TWKiosqueManager.getInstance(getLifecycleActivity()).getKiosquePublications().size());
                updateKiosque();
                showKiosqueUpdateProgressbar(false);

            }

            @Override
            public void onKiosqueUpdateFailed(TWApiException e) {
                showKiosqueUpdateProgressbar(false);
            }
        });

        TWKiosqueManager.getInstance(getLifecycleActivity()).refreshKiosquePublications();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The manager outlives this fragment: it hears of the kiosque again from onResume.
        TWKiosqueManager.getInstance(getLifecycleActivity()).setKiosqueChangeListener(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The cover box can change size with orientation, so the image is reloaded at the new
        // size.
        updateCoverImage();
    }

    private void updateCoverImage() {

        // Fields are copied into locals so the deferred layout callback uses the same views it
        // checked here.
        final Context context = getContext();
        final File coverThumb = TWDownloadFileManager.getContentPackageCoverThumbPathWithID(mContentPackageId, getLifecycleActivity());
        final View coverLayout = mCoverLayout;
        final ImageView imgCover = mImgCover;

        // Any missing piece, such as no stored thumbnail file or views not yet created, skips
        // loading and leaves the current image.
        if (context != null && coverThumb != null && imgCover != null && coverLayout != null) {
            // Waiting for the next layout makes the layout's width and height available for
            // resizing the image.
            ViewExtensions.doOnNextLayout(coverLayout, () -> {
                // centerInside scales the thumbnail to fit wholly inside the layout box while
                // keeping its aspect ratio; e.g. a 600x900 thumb in a 1000x1000 box becomes about
                // 667x1000.
                final RequestCreator requestCreator = Picasso.with(context)
                        .load(coverThumb)
                        .resize(coverLayout.getWidth(), coverLayout.getHeight())
                        .centerInside();

                TWAppManager.useBlurOnKiosqueCover(context);
                requestCreator.into(imgCover, new Callback() {
                    @Override
                    public void onSuccess() {
                        // A border background is added only once an image has loaded; on error the
                        // view is left as it was.
                        imgCover.setBackgroundResource(R.drawable.background_border);
                    }

                    @Override
                    public void onError() {

                    }
                });
            });
        }
    }

    private void showCoverButtons() {
        if (mLayoutCoverBottomButtons != null) {
            mLayoutCoverBottomButtons.setVisibility(View.VISIBLE);
        }
    }

    private void updateKiosque() {
        // Content-package and publication lookups need the activity, so the strip is left
        // untouched without one.
        if(getLifecycleActivity() == null) {
            Log.w(TAG,"Activity is null, kiosque is not updated!");
            return;
        }

        ArrayList<TWKiosquePublication> kiosquePublications = TWKiosqueManager.getInstance(getLifecycleActivity()).getKiosquePublications();

        /**
         * optimization: if the kiosque did not change, only refresh the badges and return.
         * A kiosque coming in a different order is rebuilt.
         */
        if(kiosquePublications != null && kiosquePublications.size() > 0 && mHorizontalScrollView.getChildCount() > 0 && kiosquePublications.size() == ((ViewGroup)mHorizontalScrollView.getChildAt(0)).getChildCount()) {
            // Each publication's toString is compared in order with the tagged views'
            // publications; equal sequences mean the strip is current.
            List<String> sourceKioskList = new ArrayList<>();
            for(TWKiosquePublication publication : kiosquePublications) {
                sourceKioskList.add(publication.toString());
            }

            List<String> publicationViewList = new ArrayList<>();
            for(int i = 0; i < ((ViewGroup)mHorizontalScrollView.getChildAt(0)).getChildCount(); i++) {
                SideMenuCoverView view = (SideMenuCoverView)((ViewGroup)mHorizontalScrollView.getChildAt(0)).getChildAt(i);
                // Untagged children are skipped, which makes the lists differ in length and forces
                // a rebuild.
                if(view.getTag() != null) {
                    TWKiosquePublication pub = (TWKiosquePublication)view.getTag();
                    ContentPackagePublication packagePublication = PublicationHelper.publicationForPublicationId(pub.publicationId, getLifecycleActivity());
                    // Badges are refreshed even if the strip is rebuilt afterwards; a badge shows
                    // unless the local publication is downloaded or read.
                    view.initBadge(!(packagePublication != null && (packagePublication.getDownloaded() || packagePublication.getRead())));
                    publicationViewList.add(pub.toString());
                }
            }
            // Example: three publications A, B, C and three views tagged A, B, C return here; a
            // list B, A, C rebuilds.
            if(sourceKioskList.equals(publicationViewList)) {
                return;
            }
        }

        mHorizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false does not consume the event, so the scroll view still scrolls on
                // its own.
                return false;
            }
        });

        mHorizontalScrollView.removeAllViews();
        // The strip stays hidden when the manager has no list; an empty list shows an empty strip.
        mHorizontalScrollView.setVisibility(View.GONE);

        if (kiosquePublications != null) {
            LinearLayout lLayout = new LinearLayout(getLifecycleActivity());
            lLayout.setOrientation(LinearLayout.HORIZONTAL);
            lLayout.setGravity(Gravity.BOTTOM);
            for (final TWKiosquePublication publication : kiosquePublications) {
                // These lookups run once per view; the click handler uses the values found at
                // build time.
                final ContentPackage cp = ContentPackageHelper.contentPackageForContentPackageId(publication.contentPackageId, getLifecycleActivity());
                final ContentPackagePublication cpPublication = PublicationHelper.publicationForPublicationId(publication.publicationId, getLifecycleActivity());
                SideMenuCoverView view = new SideMenuCoverView(getLifecycleActivity());
                // The badge marks publications that are neither downloaded nor read locally,
                // matching the rule in the fast path.
                boolean showBadge = !(cpPublication != null && (cpPublication.getDownloaded() || cpPublication.getRead()));

                view.init("",CoverDownloadService.getCoverDownloadUrl(getContext(), (int)publication.contentPackageId, (int)publication.thumbnailPublicationPageId, false), showBadge, false);
                view.setTag(publication);
                // Equal weights of 1.0 share any spare width evenly among the cover views.
                view.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1.0f
                ));
                view.setOnClickListener(
                        v -> {
                            // While any download runs, taps only show a toast, so a second
                            // download cannot start from here.
                            boolean downloading = ((TWApplication)getLifecycleActivity().getApplicationContext()).isDownloading();

                            if(!downloading) {
                                // clicked on main publication
                                if (publication.publicationType.equalsIgnoreCase("main")) {
                                    // A main edition in the "Extra" format goes to the special
                                    // handler only when the hors-série setting is BOTH; all others
                                    // open as a normal content package.
                                    if (TWAppManager.getHorsSerieValidation(getLifecycleActivity()) == TWHorsSerieValidationEnum.BOTH
                                            && cp.getContentPackageFormat() != null
                                            && cp.getContentPackageFormat().equals("Extra")) {
                                        ((SideMenuMainActivity) getLifecycleActivity()).onSpecialContentPackageClicked(cp);
                                    } else {
                                        ((SideMenuMainActivity) getLifecycleActivity()).onContentPackageClicked(cp, false, true);

                                    }
                                    // clicked on supplement publication
                                } else if (publication.publicationType.equalsIgnoreCase("supplement")) {
                                    // A supplement with a local record opens at once; otherwise
                                    // its package's publication list is downloaded first and the
                                    // supplement opened from the completion callback.
                                    if (cpPublication != null) {
                                        ((SideMenuMainActivity) getLifecycleActivity()).onOpenSupplementClicked(cpPublication, true);
                                    } else {
                                        TWDownloadHelper twDownloadHelper = new TWDownloadHelper(getLifecycleActivity());
                                        twDownloadHelper.setOnDownloadContentPackagePublicationListener(new TWDownloadHelper.onDownloadContentPackagePublicationListener() {
                                            @Override
                                            public void onDownloadFailed(TWApiException exception) {
                                                // Failures are logged and reported by toast only
                                                // while an activity is still attached.
                                                Log.e(TAG, exception.getMessage());
                                                if (getLifecycleActivity() != null) {
                                                    Toast.makeText(getContext(), "An issue occurred while opening the publication", Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                            @Override
                                            public void onDownloadCompleted() {
                                                // Look the publication up again after the download;
                                                // a fragment that has lost its activity meanwhile
                                                // opens nothing.
                                                if (getLifecycleActivity() == null) {
                                                    return;
                                                }
                                                // The local record is looked up again, since the
                                                // value captured when the view was built predates
                                                // the download.
                                                final ContentPackagePublication cpPublication = PublicationHelper.publicationForPublicationId(publication.publicationId, getLifecycleActivity());
                                                if (cpPublication != null && getLifecycleActivity() != null) {
                                                    ((SideMenuMainActivity) getLifecycleActivity()).onOpenSupplementClicked(cpPublication, true);
                                                } else {
                                                    // The download finished but the supplement is still
                                                    // missing locally, so the user is told it cannot
                                                    // open.
                                                    Toast.makeText(getContext(), "An issue occurred while opening the publication", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });

                                        //Download the publication if not available
                                        twDownloadHelper.downloadOnlyPublicationList((int) publication.contentPackageId);
                                    }
                                }
                            } else {
                                // Publication types other than main and supplement are ignored;
                                // only this branch answers a tap during a download.
                                TWToastUtil.showTWToast(getLifecycleActivity(), R.string.downloading_in_progress);
                            }
                        }
                );
                // Views are added in list order, which is the order the fast path compares against
                // later.
                lLayout.addView(view);
            }

            // The scroll view gets exactly one child, the row, keeping the shape updateKiosque
            // reads on its next call.
            mHorizontalScrollView.addView(lLayout);
            mHorizontalScrollView.setVisibility(View.VISIBLE);
        }
    }

    private void showKiosqueUpdateProgressbar(boolean visible) {
        // Manager callbacks can arrive before the views exist; the null check makes them do
        // nothing then.
        if(mKiosqueUpdateProgressBar != null) {
            if(visible) {
                mKiosqueUpdateProgressBar.setVisibility(View.VISIBLE);
            } else {
                mKiosqueUpdateProgressBar.setVisibility(View.GONE);
            }
        }
    }
}
