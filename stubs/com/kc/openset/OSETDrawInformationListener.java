// Stand-in for the OpenSet ad SDK (com.kc.openset): see OSETSDK. Listener of draw (feed video) ads.
package com.kc.openset;

import android.view.View;

public interface OSETDrawInformationListener {
    void loadSuccess(View view);

    void onAdClicked(View view);

    void onAdShow(View view);

    void onVideoAdStartPlay();

    void onVideoAdPaused();

    void onVideoAdContinuePlay();

    void onVideoAdComplete();

    void onError(String code, String message);
}
