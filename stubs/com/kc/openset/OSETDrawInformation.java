// Stand-in for the OpenSet ad SDK (com.kc.openset): see OSETSDK. It loads no draw ad.
package com.kc.openset;

import android.app.Activity;

public class OSETDrawInformation {
    private static final OSETDrawInformation INSTANCE = new OSETDrawInformation();

    private Activity activity;
    private String posId;
    private OSETDrawInformationListener listener;

    public static OSETDrawInformation getInstance() {
        return INSTANCE;
    }

    public OSETDrawInformation setContext(Activity activity) {
        this.activity = activity;
        return this;
    }

    public OSETDrawInformation setPosId(String posId) {
        this.posId = posId;
        return this;
    }

    /** There is nothing to load: showAd reports it. */
    public void startLoad() {
    }

    public OSETDrawInformation setDrawInformationListener(OSETDrawInformationListener listener) {
        this.listener = listener;
        return this;
    }

    /** Shows nothing and answers that no ad is available. */
    public void showAd(Activity activity) {
        if (listener != null) {
            listener.onError(posId, OSETSDK.NO_AD);
        }
    }

    public void destroy() {
        activity = null;
        listener = null;
    }
}
