// Stand-in for the OpenSet ad SDK (com.kc.openset): see OSETSDK. It has no splash ad to show.
package com.kc.openset;

import android.app.Activity;
import android.view.ViewGroup;

public class OSETSplash {
    private static final OSETSplash INSTANCE = new OSETSplash();

    public static OSETSplash getInstance() {
        return INSTANCE;
    }

    /** Adds nothing to the container and answers that no ad is available. */
    public void show(Activity activity, ViewGroup container, String posId, OSETListener listener) {
        if (listener != null) {
            listener.onError(posId, OSETSDK.NO_AD);
        }
    }

    public void destroy() {
    }
}
