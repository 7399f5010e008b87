// Stand-in of the OpenSet ad/content SDK (com.kc.openset): the app's listener of the news screens.
package com.kc.openset;

public interface OSETNewsListener {
    void onTimeOver();

    void onClose();
}
