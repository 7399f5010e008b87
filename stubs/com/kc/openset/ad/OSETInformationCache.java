// Stand-in of the OpenSet ad/content SDK (com.kc.openset): the feed (information) ad loader. Ads are
// not rebuilt: each load answers through the listener's onError that no ad is available.
package com.kc.openset.ad;

import android.app.Activity;

import com.kc.openset.OSETInformationListener;

public class OSETInformationCache {
    private static final OSETInformationCache INSTANCE = new OSETInformationCache();

    int width;
    int height;
    String posId;
    OSETInformationListener listener;

    public static OSETInformationCache getInstance() {
        return INSTANCE;
    }

    public OSETInformationCache setWidth(int width) {
        this.width = width;
        return this;
    }

    public OSETInformationCache setHeight(int height) {
        this.height = height;
        return this;
    }

    public OSETInformationCache setPosId(String posId) {
        this.posId = posId;
        return this;
    }

    public OSETInformationCache setOSETVideoListener(OSETInformationListener listener) {
        this.listener = listener;
        return this;
    }

    public void loadAd(Activity activity) {
        listener.onError("no_fill", "no ad available for " + posId);
    }

    public void destroy() {
        listener = null;
    }
}
