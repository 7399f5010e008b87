// Stand-in for the OpenSet ad SDK (com.kc.openset): see OSETSDK. Listener of reward video ads.
package com.kc.openset;

public interface OSETVideoListener {
    void onLoad();

    void onShow(String key);

    void onVideoStart();

    void onVideoEnd(String key);

    void onReward(String key, int act);

    void onClose(String key);

    void onClick();

    void onServiceResponse(int code);

    void onError(String code, String message);
}
