package app.floating.core.display;

import android.content.Context;
import android.util.DisplayMetrics;

import app.floating.core.window.util.WindowUtils;

/**
 * Size of the screen the floating windows move on, in pixels, in the current orientation.
 */
public class DisplayMetricsUtils {
    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    private static DisplayMetrics metrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Read again on every call, so width and height swap when the screen turns.
        WindowUtils.getWindowManager(context.getApplicationContext()).getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
