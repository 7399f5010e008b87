// Stand-in for the OpenSet ad SDK (com.kc.openset): see OSETSDK. Listener of splash and banner ads.
package com.kc.openset;

public interface OSETListener {
    void onShow();

    void onError(String code, String message);

    void onClose();

    void onClick();
}
