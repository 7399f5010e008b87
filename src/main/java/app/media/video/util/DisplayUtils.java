package app.media.video.util;

import android.content.Context;

public class DisplayUtils {
    /**
     * The screen's width in pixels.
     */
    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
