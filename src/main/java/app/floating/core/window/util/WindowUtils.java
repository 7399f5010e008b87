package app.floating.core.window.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.WindowManager;

import app.ads.AppSettings;
import app.ads.WindowHelper;

/**
 * The one WindowManager access of the floating windows, the countdown and the menus.
 */
public class WindowUtils {
    public static WindowManager getWindowManager(Context context) {
        return WindowHelper.getInstance(context).windowManager;
    }

    /** The status bar height of AppSettings: from its activity's window, else the system dimen. */
    public static int getStatusBarHeight(Context context) {
        return AppSettings.getInstance().getStatusBarHeight();
    }

    /** The window type of a view drawn over other apps: TYPE_APPLICATION_OVERLAY from Android O on. */
    public static int overlayType() {
        // From Android O on, apps cannot add TYPE_SYSTEM_ALERT windows; both types need the
        // overlay permission.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    }

    /** A not-focusable, translucent window over other apps, WRAP_CONTENT or MATCH_PARENT on both sides. */
    public static WindowManager.LayoutParams overlayParams(int size, int gravity) {
        // size applies to both width and height. Not focusable leaves key input with the app
        // beneath; TRANSLUCENT allows transparent pixels.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size, overlayType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        return params;
    }
}
