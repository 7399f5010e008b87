package com.valdanor.amiibo.splashAD;

import android.widget.RelativeLayout;

/**
 * Posted to the main thread after the image loads. It removes everything from the container and
 * adds the splash view filling it.
 */
public class ReattachRunnable implements Runnable {
    public final RenderCallback callback;

    public ReattachRunnable(RenderCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        RelativeLayout.LayoutParams lpFull = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        callback.splashView.setLayoutParams(lpFull);
        callback.container.removeAllViews();
        callback.container.addView(callback.splashView);
    }
}
