package app.display;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen figures for sizing defaults: the long side over the short side, and the density.
 */
public class LanguageAdapter {
    private static LanguageAdapter instance;

    /**
     * Lazy and synchronized, so concurrent first calls share one instance.
     */
    public static synchronized LanguageAdapter getInstance() {
        if (instance == null) {
            instance = new LanguageAdapter();
        }
        return instance;
    }

    /** For example 2.22 for 1080 x 2400, whatever the current orientation. */
    public float getScreenRatio() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        // A zero short side returns 0 instead of Infinity or NaN.
        return shortSide == 0 ? 0 : (float) longSide / shortSide;
    }

    public float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }
}
