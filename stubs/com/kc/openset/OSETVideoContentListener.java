// Stand-in of the OpenSet ad/content SDK (com.kc.openset): listener of the video content block. A class,
// as its users call super for loadSuccess and toVideoPage.
package com.kc.openset;

import android.view.View;

public abstract class OSETVideoContentListener {
    public abstract void onError(String code, String message);

    public void loadSuccess(View view) {
    }

    public void toVideoPage() {
    }
}
