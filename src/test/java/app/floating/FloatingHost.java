package app.floating;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import app.floating.core.window.util.WindowUtils;

/**
 * The host's side of the floating windows under Robolectric: the overlay permission granted as
 * the system's setting grants it, the windows drawn over the screen, and a finger on them.
 */
final class FloatingHost {
    private FloatingHost() {
    }

    /** "Display over other apps" switched on: the setting allows the app-op that canDrawOverlays reads. */
    static void grantOverlay() {
        Context app = RuntimeEnvironment.getApplication();
        // The app-op and Robolectric's overlay flag are both set; the check after them fails setup
        // here instead of later, when a window is first added.
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
        if (!Settings.canDrawOverlays(app)) {
            throw new AssertionError("overlay permission not granted");
        }
    }

    /** The windows added over the screen, oldest first. */
    static List<View> windows() {
        // Only windows added through the window manager WindowUtils returns are listed here.
        ShadowWindowManagerImpl windowManager = Shadow.extract(WindowUtils.getWindowManager(RuntimeEnvironment.getApplication()));
        return windowManager.getViews();
    }

    /** The shown window that holds a view of the given id, or null. */
    static View window(int id) {
        for (View window : windows()) {
            // A window that was added but is not shown is skipped, so a hidden panel reads as
            // absent.
            if (window.isShown() && window.findViewById(id) != null) {
                return window;
            }
        }
        return null;
    }

    /** The shown view of the given class in the windows, or null. */
    static <T extends View> T shown(Class<T> type) {
        for (View window : windows()) {
            T found = find(window, type, null);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown text view that reads text in the windows, or null. */
    static TextView shownText(String text) {
        for (View window : windows()) {
            TextView found = find(window, TextView.class, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        // The cast runs only when text is given; shownText passes TextView.class, so the cast
        // always holds there.
        if (type.isInstance(view) && view.isShown() && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * performClick skips touch handling; idle then runs whatever the click posted to the main
     * looper.
     */
    static void click(View view) {
        view.performClick();
        idle();
    }

    /** A tap: down and up at the same point. */
    static void tap(View view) {
        // (10, 10) is in the view's own coordinates, so it lands inside any view at least 11 px
        // square.
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_UP, 10, 10);
        idle();
    }

    /**
     * A drag of a floating window: the finger goes down on it, stays 400 ms (long enough for the
     * hint to show), then moves until the window's origin is at (x, y) and lifts there. In
     * portrait the screen's y includes the status bar, which the window's y does not.
     */
    static void drag(View view, int x, int y) {
        int bar = WindowUtils.getStatusBarHeight(view.getContext());
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        // Moves the main looper's clock on, so callbacks posted on the down run before the move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // For example, a target of (100, 50) with a 24 px bar puts the finger at (110, 84),
        // keeping the 10 px offset of the down.
        touch(view, MotionEvent.ACTION_MOVE, x + 10, y + 10 + bar);
        touch(view, MotionEvent.ACTION_UP, x + 10, y + 10 + bar);
        idle();
    }

    static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and no meta keys are held.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool and is not used after dispatch.
        event.recycle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
