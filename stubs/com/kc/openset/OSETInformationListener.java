// Stand-in of the OpenSet ad/content SDK (com.kc.openset): listener of a feed (information) ad.
package com.kc.openset;

import android.view.View;

import com.kc.openset.listener.OSETNativeAd;

public interface OSETInformationListener {
    void loadSuccess(OSETNativeAd item);

    void onShow(View view);

    void onClick(View view);

    void onVideoPlayError(View view, String code, String message);

    void onRenderSuccess(View view);

    void onRenderFail(View view);

    void onClose(View view);

    void onError(String code, String message);
}
