/*
 * Drives each floating feature from the control a user would touch (the record tab's toggles, the
 * main bubble's radial menu items, the foreground notification's buttons) and checks the windows,
 * preferences, service actions and files that result. Every test first grants the overlay
 * permission, launches the home screen and starts the service, then reaches the bubbles through
 * AppSettings.getInstance().recorder once a toggle has been clicked. The helpers openToolPanel and
 * press read the menu field, so a test calls showMainBubble, or sets menu itself, before them.
 * restartTab rebuilds the home screen so a test can check that toggle state and open windows
 * outlive it.
 */
package app.floating;

import static app.floating.FloatingHost.click;
import static app.floating.FloatingHost.drag;
import static app.floating.FloatingHost.tap;
import static app.floating.FloatingHost.touch;
import static app.floating.FloatingHost.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;

import app.ads.AppSettings;
import app.ads.FloatMenuController;
import app.capture.RecordingController;
import app.display.FloatWindowManager;
import app.overlay.FloatingCloseView;
import app.storage.AppPrefs;
import app.util.CacheCleaner;

import com.ox.recorder.AppHarness;
import com.ox.recorder.R;
import com.ox.recorder.activity.HomeActivity;
import com.ox.recorder.activity.LiveSettingActivity;

/**
 * The floating jobs, each started where the user starts it: the record tab's toggles, the radial
 * menu's items, the notification's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingJobsTest extends AppHarness {
    /**
     * Null until a test clicks a toggle and reads AppSettings.getInstance().recorder; the tap and
     * click helpers fail on it before that.
     */
    private FloatMenuController menu;

    @Before
    public void launchWithOverlays() {
        // Fails the test with an AssertionError if Settings.canDrawOverlays still reads false
        // after the app-op and the shadow setting are both set.
        FloatingHost.grantOverlay();
        launch();
        startService();
    }

    /**
     * Looks in the launched home screen only, not in the overlay windows, and gives null for an id
     * it does not hold.
     */
    private View view(int id) {
        return home.findViewById(id);
    }

    /** The record tab's first toggle shows the main bubble. */
    private void showMainBubble() {
        // click idles the main looper after performClick, so work the toggle posts has run before
        // AppSettings is read on the next line.
        click(view(R.id.iv_toggle_float));
        menu = AppSettings.getInstance().recorder;
    }

    /** The main bubble's menu opens and its tool item opens the tool panel. */
    private View openToolPanel() {
        // tap sends down and up at (10, 10) and then idles; on the main bubble this opens the
        // radial menu, as the first test checks.
        tap(menu.mainBubble);
        click(menu.toolboxItem);
        // Null when no shown window holds the region item, which later tests use to tell the panel
        // closed.
        return window(R.id.tv_tool_region);
    }

    private void restartTab() {
        // The pause, stop and destroy steps run in that order, so the activity is torn down fully
        // before a fresh one is launched.
        homeController.pause().stop().destroy();
        launch();
    }

    @Test
    public void mainBubbleOpensItsMenuAndClosesOnTheHint() {
        showMainBubble();
        assertTrue(menu.mainBubble.isShown());
        assertTrue(AppPrefs.getInstance().isVideoEnableFloat());

        tap(menu.mainBubble);
        assertTrue(menu.radialMenu.isExpanded());
        // getCurrent picks the drawable actually on show when the icon holds a container drawable,
        // and the shadow gives the resource it came from.
        assertEquals(R.drawable.ic_float_main_open, shadowOf(menu.mainIcon.getDrawable().getCurrent()).getCreatedFromResId());
        // Each of the first five radial items must be shown once the menu is expanded.
        for (int i = 0; i < 5; i++) {
            assertTrue(menu.radialMenu.items.get(i).view.isShown());
        }
        tap(menu.mainBubble);
        assertFalse(menu.radialMenu.items.get(0).view.isShown());
        assertEquals(R.drawable.ic_float_main_closed, shadowOf(menu.mainIcon.getDrawable().getCurrent()).getCreatedFromResId());

        restartTab();
        // The new home screen must still show the float toggle as selected, so its state survives
        // the rebuild.
        assertTrue(view(R.id.iv_toggle_float).isSelected());
        WindowManager.LayoutParams hint = (WindowManager.LayoutParams) menu.hintView.getLayoutParams();
        // Dropping the bubble with its origin on the hint's origin closes it; drag adds the status
        // bar height to the screen y so the window lands exactly there.
        drag(menu.mainBubble, hint.x, hint.y);
        assertFalse(menu.mainBubble.isShown());
        assertFalse(AppPrefs.getInstance().isVideoEnableFloat());
    }

    @Test
    public void liveAndScreenshotBubblesFollowTheirTogglesAndTheDialogTakesAScreenshot() {
        click(view(R.id.iv_toggle_live));
        click(view(R.id.iv_toggle_screenshot));
        menu = AppSettings.getInstance().recorder;
        assertTrue(menu.liveBubble.isShown());
        assertTrue(menu.screenshotBubble.isShown());
        assertTrue(view(R.id.iv_toggle_live).isSelected());
        assertTrue(view(R.id.iv_toggle_screenshot).isSelected());

        click(menu.screenshotBubble);
        // The screenshot bubble hides while its dialog is up and comes back once the dialog's own
        // button is clicked.
        View dialog = window(R.id.tv_overlay_screenshot);
        assertFalse(menu.screenshotBubble.isShown());
        click(dialog.findViewById(R.id.tv_overlay_screenshot));
        assertNull(window(R.id.tv_overlay_screenshot));
        assertTrue(menu.screenshotBubble.isShown());
        // The button's request reaches the service only after deliverActions, which is why
        // pendingAction is read after it.
        deliverActions();
        assertEquals("start_screenshot", service.pendingAction);

        click(view(R.id.iv_toggle_live));
        click(view(R.id.iv_toggle_screenshot));
        assertFalse(menu.liveBubble.isShown());
        assertFalse(menu.screenshotBubble.isShown());
        assertFalse(view(R.id.iv_toggle_live).isSelected());
        assertFalse(view(R.id.iv_toggle_screenshot).isSelected());
    }

    @Test
    public void toolPanelOpensFromTheMenuAndTheNotification() {
        showMainBubble();
        View panel = openToolPanel();
        assertTrue(panel.findViewById(R.id.tv_tool_preview).isShown());
        click(panel.findViewById(R.id.tv_tool_close));
        assertNull(window(R.id.tv_tool_region));

        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Inflates the notification's RemoteViews into a real view tree, so its button can be
        // clicked like any other view.
        View bar = notification.contentView.apply(service, new FrameLayout(service));
        click(bar.findViewById(R.id.notify_tool));
        assertNotNull(window(R.id.tv_tool_region));
    }

    @Test
    public void cameraWindowFollowsItsToggle() {
        // Registers camera 0 as front-facing in the shadow, giving the camera window a camera to
        // open.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        click(view(R.id.iv_toggle_camera));
        deliverActions();
        FloatWindowManager camera = AppSettings.getInstance().cameraWindow;
        assertTrue(camera.view.isShown());
        // The renderer hands the preview its surface once the window is drawn.
        camera.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 120, 160);
        FloatingHost.idle();
        assertTrue(shadowOf(camera.camera).isPreviewing());
        Camera.Size size = camera.camera.getParameters().getPreviewSize();
        // The preview size is compared flipped against the view: for example a 640x480 preview
        // needs a texture view whose width over height is 0.75, within 0.01.
        assertEquals((double) size.height / size.width, (double) camera.textureView.getWidth() / camera.textureView.getHeight(), 0.01);

        restartTab();
        // The camera toggle stays selected across the rebuild, and the next click turns the window
        // off.
        assertTrue(view(R.id.iv_toggle_camera).isSelected());
        click(view(R.id.iv_toggle_camera));
        deliverActions();
        assertFalse(camera.view.isShown());
        assertFalse(AppSettings.getInstance().isCameraWindowShowing());
    }

    @Test
    public void previewWindowShowsTheNewestScreenshotAndHides() throws Exception {
        // Writes a real 30x40 PNG into the image cache and registers it, so the preview has a
        // newest screenshot to decode.
        File shot = new File(CacheCleaner.getImageCacheDir(app), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppSettings.getInstance().insertScreenshot("shot", shot.getPath());
        showMainBubble();

        click(openToolPanel().findViewById(R.id.tv_tool_preview));
        View preview = window(R.id.iv_preview);
        assertNotNull(((ImageView) preview.findViewById(R.id.iv_preview)).getDrawable());

        // The same panel item hides the preview when it is already showing; the panel is reopened
        // first because using the item closes it.
        click(openToolPanel().findViewById(R.id.tv_tool_preview));
        assertNull(window(R.id.iv_preview));
    }

    /**
     * Answers the resource id the item's current drawable was inflated from, via the Robolectric
     * shadow.
     */
    private int icon(ImageView item) {
        return shadowOf(item.getDrawable()).getCreatedFromResId();
    }

    /** The main bubble's menu opens and one of its items is pressed. */
    private void press(View item) {
        tap(menu.mainBubble);
        click(item);
        deliverActions();
    }

    @Test
    public void menuItemsActByTheirIdsAndShowTheRecordingState() throws Exception {
        showMainBubble();
        press(menu.homeItem);
        // getNextStartedActivity removes the intent it returns, so each check sees only the
        // activity the preceding press started.
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        press(menu.liveItem);
        assertEquals(LiveSettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The first press starts recording once capture is agreed: item 5 shows recording and item
        // 4 becomes stop; later presses toggle pause and resume.
        press(menu.recordItem);
        agreeToCapture();
        assertTrue(RecordingController.getInstance().isActive());
        assertEquals(R.drawable.ic_menu_recording, icon(menu.itemIcon5));
        assertEquals(R.drawable.ic_menu_stop, icon(menu.itemIcon4));
        awaitOutput(CacheCleaner.getVideoCacheDir(app));
        press(menu.recordItem);
        assertEquals(R.drawable.ic_menu_paused, icon(menu.itemIcon5));
        press(menu.recordItem);
        assertEquals(R.drawable.ic_menu_recording, icon(menu.itemIcon5));

        // While recording, item 4 stops it: one video is stored and both icons return to record
        // and screenshot.
        press(menu.screenshotItem);
        assertEquals(1, AppSettings.getInstance().getVideos().size());
        assertEquals(R.drawable.ic_menu_record, icon(menu.itemIcon5));
        assertEquals(R.drawable.ic_menu_screenshot, icon(menu.itemIcon4));
    }

    @Test
    public void regionRecordingRecordsTheRegionDraggedOut() throws Exception {
        showMainBubble();
        click(openToolPanel().findViewById(R.id.tv_tool_region));
        FloatingCloseView.RegionView region = FloatingHost.shown(FloatingCloseView.RegionView.class);
        int width = region.getWidth();
        int height = region.getHeight();
        // From a quarter across and half down to the lower right corner.
        touch(region, MotionEvent.ACTION_DOWN, width / 4, height / 2);
        touch(region, MotionEvent.ACTION_MOVE, width, height);
        touch(region, MotionEvent.ACTION_UP, width, height);
        click(FloatingHost.shownText(app.getString(R.string.region_confirm)));
        assertNull(FloatingHost.shown(FloatingCloseView.RegionView.class));
        deliverActions();
        agreeToCapture();
        awaitOutput(CacheCleaner.getVideoCacheDir(app));
        press(menu.screenshotItem);

        AppPrefs.ScreenSize size = AppPrefs.getInstance().getVideoConfig();
        // Integer divisions first, then the fractions: for a 1080x1920 region, left is 270/1080 =
        // 0.25 and top is 960/1920 = 0.5.
        float left = (float) (width / 4) / width;
        float top = (float) (height / 2) / height;
        // The expected size keeps the uncut share of the video config, each side rounded up to
        // even: a 720x1280 config gives 540x640.
        assertEquals(even((int) (size.getWidth() * (1 - left))) + "x" + even((int) (size.getHeight() * (1 - top))),
                AppSettings.getInstance().getVideos().get(0).wh);
    }

    /**
     * Rounds an odd size up to the next even one, for example 541 to 542; even values pass
     * unchanged.
     */
    private static int even(int value) {
        return value % 2 == 0 ? value : value + 1;
    }
}
