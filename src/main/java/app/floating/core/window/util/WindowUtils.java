package app.floating.core.window.util;

import android.content.Context;
import android.view.WindowManager;

import app.ads.WindowHelper;

/**
 * The one WindowManager access of the floating windows, the countdown and the menus.
 */
public class WindowUtils {
    public static WindowManager getWindowManager(Context context) {
        return WindowHelper.getInstance(context).windowManager;
    }
}
