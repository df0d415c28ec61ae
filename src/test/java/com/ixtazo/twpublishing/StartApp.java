/*
 * Starts the main activity against whatever API address is already stored and waits until the
 * header cover and every row cover have an image. It then prints the header text and each row
 * cover's tag, and saves a PNG of the decor view. The wait polls through ApiFiles.await, which
 * also advances the main looper so that background loads can post their results.
 */
package com.ixtazo.twpublishing;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtazo.twpublishing.ui.to.SideMenuMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app against the API that the README starts, prints what the screen shows and writes
 * it to target/screen.png. Run by name only: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        SideMenuMainActivity activity = Robolectric.buildActivity(SideMenuMainActivity.class).setup().get();
        // If the images never arrive, await stops when its loop runs out, and the test still
        // prints and draws whatever is on screen.
        ApiFiles.await(() -> loaded(activity));
        // Let the covers' fade-in end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("Header: " + ((TextView) activity.findViewById(R.id.txtCoverBarText)).getText());
        ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.horizontalKiosqueScrollView)).getChildAt(0);
        // row is null while the scroll view has no child, and then no covers are printed.
        for (int i = 0; row != null && i < row.getChildCount(); i++) {
            System.out.println("Kiosque cover: " + row.getChildAt(i).getTag());
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and native graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/screen.png");
    }

    private static boolean loaded(SideMenuMainActivity activity) {
        ImageView cover = activity.findViewById(R.id.imgCover);
        ViewGroup scrollView = activity.findViewById(R.id.horizontalKiosqueScrollView);
        // Loading isn't done while the header image is missing or empty, or while the scroll view
        // has no row yet.
        if (cover == null || cover.getDrawable() == null || scrollView.getChildCount() == 0) {
            return false;
        }
        ViewGroup row = (ViewGroup) scrollView.getChildAt(0);
        // Every cover in the row must also have a drawable before loading counts as done.
        for (int i = 0; i < row.getChildCount(); i++) {
            if (((ImageView) row.getChildAt(i).findViewById(R.id.sideMenuCoverImage)).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }
}
