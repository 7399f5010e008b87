// Stand-in for the OpenSet ad SDK (com.kc.openset): see OSETSDK. Listener of the SDK's start.
package com.kc.openset.listener;

public interface OSETInitListener {
    void onSuccess();

    void onError(String message);
}
