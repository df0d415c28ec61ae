/*
 * Builds one cover for a horizontal row. The constructor inflates the layout into this frame and
 * keeps its image and badge views. init must come after that: it sets the title as the image's
 * content description, loads the cover address into the image with Picasso, and shows or hides the
 * badge.
 */
package com.ixtazo.twpublishing.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixtazo.twpublishing.R;
import com.squareup.picasso.Picasso;

/**
 * One cover of the kiosque row, with its "new" badge.
 */
public class SideMenuCoverView extends FrameLayout {

    private final ImageView mCover;
    private final View mBadge;

    public SideMenuCoverView(Context context) {
        super(context);
        inflate(context, R.layout.view_side_menu_cover, this);
        mCover = findViewById(R.id.sideMenuCoverImage);
        mBadge = findViewById(R.id.sideMenuCoverBadge);
    }

    public void init(String title, String coverUrl, boolean showBadge, boolean highlighted) {
        mCover.setContentDescription(title);
        Picasso.with(getContext()).load(coverUrl).into(mCover);
        initBadge(showBadge);
    }

    public void initBadge(boolean showBadge) {
        // GONE rather than INVISIBLE, so a hidden badge takes no space in the frame.
        mBadge.setVisibility(showBadge ? View.VISIBLE : View.GONE);
    }
}
