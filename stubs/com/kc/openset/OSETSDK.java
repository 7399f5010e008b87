// Stand-in for the OpenSet ad SDK (com.kc.openset), which no registry serves. It is an ad
// service: this stand-in has no ads, and every request answers so through its listener's error
// callback, so the app's own code paths run.
package com.kc.openset;

import android.app.Application;

import com.kc.openset.listener.OSETInitListener;

/**
 * Entry point of the SDK. The stand-in keeps the app id it is given and answers that no ad
 * service is available.
 */
public class OSETSDK {
    /** What every request of the stand-in answers through its error callback. */
    public static final String NO_AD = "No ad available";

    private static final OSETSDK INSTANCE = new OSETSDK();

    private Application application;
    private String appId;

    public static OSETSDK getInstance() {
        return INSTANCE;
    }

    public void init(Application application, String appId, OSETInitListener listener) {
        this.application = application;
        this.appId = appId;
        if (listener != null) {
            listener.onError(NO_AD);
        }
    }
}
