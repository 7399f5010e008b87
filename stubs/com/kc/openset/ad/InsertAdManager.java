// Stand-in of the OpenSet ad/content SDK (com.kc.openset): the interstitial ad of the news page. Ads are
// not rebuilt: no ad is available, so showAd shows nothing.
package com.kc.openset.ad;

import android.app.Activity;

public class InsertAdManager {
    private static final InsertAdManager INSTANCE = new InsertAdManager();

    private Activity context;
    private String posId;

    public static InsertAdManager getInstance() {
        return INSTANCE;
    }

    public InsertAdManager setContext(Activity context) {
        this.context = context;
        return this;
    }

    public InsertAdManager setPosId(String posId) {
        this.posId = posId;
        return this;
    }

    public void showAd(Activity activity) {
    }

    public void destroy(Activity activity) {
        if (context == activity) {
            context = null;
        }
    }
}
