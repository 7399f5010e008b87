/*
 * Drives screenshots through the running app. The app is launched with its service started and the
 * main floating bubble turned on. Shots are taken from the radial menu and from the foreground
 * notification's button, and each one is confirmed through agreeToCapture. The screen shadow
 * paints its left half with ScreenShadow.leftHalf, so changing that colour between shots tells the
 * saved files apart. The test then decodes the saved pictures from the image cache and checks that
 * the home screen's screenshot tab lists both.
 */
package app.floating;

import static app.floating.FloatingHost.click;
import static app.floating.FloatingHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.app.Notification;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.List;

import app.ads.AppSettings;
import app.ads.FloatMenuController;
import app.audio.model.NoteInfo;
import app.util.CacheCleaner;

import com.ox.recorder.AppHarness;
import com.ox.recorder.R;
import com.ox.recorder.activity.HomeActivity;
import com.ox.recorder.fragment.FragmentImage;

/**
 * The floating jobs that capture the screen: screenshots, recording from the radial menu, region
 * recording. The screen is mirrored by ScreenShadow; the pictures are real (native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ScreenShadow.class)
public class FloatingCaptureTest extends AppHarness {
    private FloatMenuController menu;

    @Before
    public void launchWithMainBubble() {
        // Overlay permission has to be granted before launch so that the floating bubble can be
        // shown.
        FloatingHost.grantOverlay();
        launch();
        startService();
        click(home.findViewById(R.id.iv_toggle_float));
        // The menu controller is read only after the toggle click has created the bubble.
        menu = AppSettings.getInstance().recorder;
        ScreenShadow.leftHalf = Color.RED;
    }

    private static Bitmap picture(String path) throws Exception {
        return BitmapFactory.decodeStream(new BufferedInputStream(new FileInputStream(path)));
    }

    @Test
    public void screenshotsFromTheMenuAndTheNotificationAreSavedAndListed() throws Exception {
        tap(menu.mainBubble);
        click(menu.screenshotItem);
        deliverActions();
        // At the start of a second, so that the second screenshot comes within the same second.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        // Stands in for the user accepting the capture consent after the screenshot item is
        // chosen.
        agreeToCapture();

        List<NoteInfo> screenshots = AppSettings.getInstance().getScreenshots();
        assertEquals(1, screenshots.size());
        String path = screenshots.get(0).path;
        assertTrue(path.startsWith(CacheCleaner.getImageCacheDir(app)));
        Bitmap picture = picture(path);
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        // The picture covers the whole display in pixels.
        assertEquals(metrics.widthPixels, picture.getWidth());
        assertEquals(metrics.heightPixels, picture.getHeight());
        assertEquals(Color.RED, picture.getPixel(0, 0));
        // The top-left pixel must be the red left half and the bottom-right pixel blue.
        assertEquals(Color.BLUE, picture.getPixel(picture.getWidth() - 1, picture.getHeight() - 1));

        // A different colour for the second shot shows which file holds which capture.
        ScreenShadow.leftHalf = Color.GREEN;
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Inflates the notification's RemoteViews into a throwaway FrameLayout so that its
        // screenshot button can be clicked.
        View bar = notification.contentView.apply(service, new FrameLayout(service));
        click(bar.findViewById(R.id.notify_shot));
        deliverActions();
        agreeToCapture();

        // Both are kept, each in a file of its own, though their titles (the time) are the same.
        screenshots = AppSettings.getInstance().getScreenshots();
        assertEquals(2, screenshots.size());
        // Equal titles show that both shots came within the same second.
        assertEquals(screenshots.get(0).getTitle(), screenshots.get(1).getTitle());
        // Picks whichever path is not the first shot's, since the list order is not relied on.
        String other = path.equals(screenshots.get(0).path) ? screenshots.get(1).path : screenshots.get(0).path;
        assertEquals(Color.RED, picture(path).getPixel(0, 0));
        assertEquals(Color.GREEN, picture(other).getPixel(0, 0));

        // Back on the app, the screenshot tab lists both.
        homeController.pause().resume();
        click(home.findViewById(R.id.tab_image));
        FragmentImage tab = (FragmentImage) home.getSupportFragmentManager().findFragmentByTag(HomeActivity.TAB_IMAGE);
        assertEquals(2, tab.recyclerView.getAdapter().getItemCount());
    }
}
