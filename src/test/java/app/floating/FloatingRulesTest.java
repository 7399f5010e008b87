package app.floating;

import static app.floating.FloatingHost.click;
import static app.floating.FloatingHost.drag;
import static app.floating.FloatingHost.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.ads.AppSettings;
import app.ads.FloatMenuController;
import app.floating.core.window.util.WindowUtils;
import app.floating.view.FloatView;
import app.floating.view.RadialMenu;
import app.overlay.FloatingCloseView;

import com.ox.recorder.AppHarness;
import com.ox.recorder.R;

/**
 * The rules the floating jobs rest on: where a released bubble comes to rest, which arc the
 * radial menu opens on, when a release counts as a drop on the hint, and the region picker's
 * edge fractions.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingRulesTest extends AppHarness {
    private FloatMenuController menu;
    private WindowManager.LayoutParams hint;

    @Before
    public void launchWithOverlays() {
        FloatingHost.grantOverlay();
        launch();
        startService();
    }

    private void showBubbles(int toggle) {
        click(home.findViewById(toggle));
        menu = AppSettings.getInstance().recorder;
        // The hint's layout params give its window position, which the drops below aim at.
        hint = (WindowManager.LayoutParams) menu.hintView.getLayoutParams();
    }

    /** Drags the bubble to (x, y), lets it come to rest and answers where it rests. */
    private int[] rest(FloatView bubble, int x, int y) {
        drag(bubble, x, y);
        // Two seconds is long enough for the snap to finish before the position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return new int[]{bubble.windowParams.x, bubble.windowParams.y};
    }

    @Test
    public void aReleasedBubbleSnapsToTheNearestEdge() {
        showBubbles(R.id.iv_toggle_live);
        FloatView bubble = menu.liveBubble;
        // The x at which the bubble's right side touches the screen's right edge.
        int right = bubble.screenWidth - bubble.getWidth();
        int bottom = bubble.screenHeight - bubble.getHeight();
        // A third of the way down is far from the top and bottom, so only a side edge can be
        // nearest.
        int middle = bubble.screenHeight / 3;

        assertArrayEquals(new int[]{0, middle}, rest(bubble, 40, middle));
        assertArrayEquals(new int[]{right, middle}, rest(bubble, right - 40, middle));
        // 10 px from the top is nearer than 100 px from the left, so the bubble snaps up and keeps
        // its x.
        assertArrayEquals(new int[]{100, 0}, rest(bubble, 100, 10));
        assertArrayEquals(new int[]{100, bottom}, rest(bubble, 100, bottom - 10));

        // Flung to the right while still snapping to the left, it rests on the right.
        fling(bubble, 60, middle);
        // No idle between the two flings, so the second lands while the first snap is still
        // running.
        fling(bubble, right - 40, middle);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertArrayEquals(new int[]{right, middle}, new int[]{bubble.windowParams.x, bubble.windowParams.y});
    }

    /** A quick drag: the finger goes down, moves the window's origin to (x, y) and lifts at once. */
    private void fling(FloatView bubble, int x, int y) {
        int bar = WindowUtils.getStatusBarHeight(app);
        touch(bubble, MotionEvent.ACTION_DOWN, 10, 10);
        touch(bubble, MotionEvent.ACTION_MOVE, x + 10, y + 10 + bar);
        touch(bubble, MotionEvent.ACTION_UP, x + 10, y + 10 + bar);
    }

    private int[] arc(int x, int y) {
        drag(menu.mainBubble, x, y);
        RadialMenu radial = menu.radialMenu;
        return new int[]{radial.anchor, radial.startAngle, radial.endAngle};
    }

    @Test
    public void theMenuOpensAwayFromTheBubblesSideAndEdge() {
        showBubbles(R.id.iv_toggle_float);
        // 60 px in from the right edge puts the bubble on the right side.
        int right = menu.mainBubble.screenWidth - 60;

        // Each row is the anchor side, then start and end angle; level with the hint the arc spans
        // 150, above or below it 100.
        assertArrayEquals(new int[]{Gravity.RIGHT, 90, 190}, arc(right, 50));
        assertArrayEquals(new int[]{Gravity.RIGHT, 105, 255}, arc(right, hint.y));
        assertArrayEquals(new int[]{Gravity.RIGHT, 170, 270}, arc(right, hint.y + 60));
        assertArrayEquals(new int[]{Gravity.LEFT, 0, 100}, arc(10, 50));
        assertArrayEquals(new int[]{Gravity.LEFT, -75, 75}, arc(10, hint.y));
        assertArrayEquals(new int[]{Gravity.LEFT, -85, 15}, arc(10, hint.y + 60));
    }

    @Test
    public void aBubbleClosesOnlyWhenReleasedOnTheHint() {
        showBubbles(R.id.iv_toggle_screenshot);
        View bubble = menu.screenshotBubble;
        // Half the hint's width either side of its x, and from half a width above its y down.
        int tolerance = menu.hintView.getWidth() / 2;

        // A release exactly half a width away counts as outside; these three misses leave the
        // bubble shown.
        drag(bubble, hint.x + tolerance, hint.y);
        drag(bubble, hint.x - tolerance, hint.y);
        drag(bubble, hint.x, hint.y - tolerance);
        assertTrue(bubble.isShown());
        // One pixel inside the half width, and 200 px below the hint's y, still counts as a drop.
        drag(bubble, hint.x + tolerance - 1, hint.y + 200);
        assertFalse(bubble.isShown());
        assertFalse(AppSettings.getInstance().isScreenshotBubbleShowing());
    }

    /** Drags out a region from (x1, y1) to (x2, y2) and answers what the picker delivers. */
    private float[] pick(FloatingCloseView picker, float x1, float y1, float x2, float y2) {
        // Filled in the callback's order: top, bottom, left, right.
        float[] delivered = new float[4];
        picker.setCloseListener(new FloatingCloseView.CloseListener() {
            @Override
            public void onRegionSelected(float top, float bottom, float left, float right) {
                delivered[0] = top;
                delivered[1] = bottom;
                delivered[2] = left;
                delivered[3] = right;
            }

            @Override
            public void onClose() {
            }
        });
        View region = picker.regionView;
        // Fractions scale to the region view's pixels; values below 0 or above 1 land outside it.
        touch(region, MotionEvent.ACTION_DOWN, (int) (x1 * region.getWidth()), (int) (y1 * region.getHeight()));
        touch(region, MotionEvent.ACTION_MOVE, (int) (x2 * region.getWidth()), (int) (y2 * region.getHeight()));
        touch(region, MotionEvent.ACTION_UP, (int) (x2 * region.getWidth()), (int) (y2 * region.getHeight()));
        click(FloatingHost.shownText(app.getString(R.string.region_confirm)));
        return delivered;
    }

    @Test
    public void theRegionPickerDeliversTheEdgeFractionsCutOff() {
        // The picker is shown on its own, without the tool panel.
        FloatingCloseView picker = new FloatingCloseView(app);
        picker.show();
        FloatingHost.idle();

        // Top, bottom, left, right: the lower right quarter cuts off the upper and left halves.
        assertArrayEquals(new float[]{0.5f, 0f, 0.5f, 0f}, pick(picker, 0.5f, 0.5f, 1f, 1f), 0.01f);
        // Dragged from its lower right corner to its upper left one, the same region.
        assertArrayEquals(new float[]{0.25f, 0.25f, 0.25f, 0.5f}, pick(picker, 0.5f, 0.75f, 0.25f, 0.25f), 0.01f);
        // A drag past the screen's edges stops at them.
        assertArrayEquals(new float[]{0f, 0.5f, 0f, 0f}, pick(picker, -0.5f, -0.5f, 1.5f, 0.5f), 0.01f);
        // A tap picks no region and delivers nothing.
        assertArrayEquals(new float[4], pick(picker, 0.3f, 0.3f, 0.3f, 0.3f), 0f);
    }
}
