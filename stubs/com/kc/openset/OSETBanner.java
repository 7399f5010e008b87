// Stand-in for the OpenSet ad SDK (com.kc.openset): see OSETSDK. It has no banner ad to show.
package com.kc.openset;

import android.app.Activity;
import android.view.ViewGroup;

public class OSETBanner {
    private static final OSETBanner INSTANCE = new OSETBanner();

    /** Width over height of the banner the caller asked for. */
    private double whScale;

    public static OSETBanner getInstance() {
        return INSTANCE;
    }

    public void setWHScale(double whScale) {
        this.whScale = whScale;
    }

    /** Adds nothing to the container and answers that no ad is available. */
    public void show(Activity activity, String posId, ViewGroup container, OSETListener listener) {
        if (listener != null) {
            listener.onError(posId, OSETSDK.NO_AD);
        }
    }

    public void destroy() {
    }
}
