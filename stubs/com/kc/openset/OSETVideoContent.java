// Stand-in of the OpenSet ad/content SDK (com.kc.openset): the video content block of the news list.
// It is part of the ad service, which is not rebuilt: it answers that no video content is available.
package com.kc.openset;

import android.app.Activity;

public class OSETVideoContent {
    private static final OSETVideoContent INSTANCE = new OSETVideoContent();

    public static OSETVideoContent getInstance() {
        return INSTANCE;
    }

    public void showVideoContentForView(Activity activity, String posId, OSETVideoContentListener listener) {
        listener.onError("no_fill", "no video content available for " + posId);
    }

    public void destroy() {
    }
}
