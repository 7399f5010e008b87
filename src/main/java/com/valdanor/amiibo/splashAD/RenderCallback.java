/*
 * Reports the outcome of loading the splash image and, on success, puts the splash view on screen.
 * A failure reports render result 2 and tells the splash listener. A success reports result 1 with
 * the load time, then posts a ReattachRunnable to the main handler, which moves the view into the
 * container.
 */
package com.valdanor.amiibo.splashAD;

import android.view.ViewGroup;

import com.valdanor.report.AdReporter;
import com.valdanor.report.TrackEvent;
import com.valdanor.executor.Tasks;
import com.valdanor.image.DownloadListener2;

/**
 * Image load listener for the splash. onFailed reports a render failure (2). onLoaded reports
 * success (1) with the elapsed ms, then shows the view.
 */
public class RenderCallback implements DownloadListener2 {

    public final SplashView splashView;
    public final ViewGroup container;
    public final String advertId;
    public final String logID;
    public final long startTime;

    public RenderCallback(SplashView splashView, String advertId, String logID, long startTime, ViewGroup container) {
        this.splashView = splashView;
        this.advertId = advertId;
        this.logID = logID;
        this.startTime = startTime;
        this.container = container;
    }

    @Override
    public void onFailed() {
        AdReporter.getInstance().report(advertId, logID, new TrackEvent().withRenderResult(2));
        SplashView.getListener(splashView).onRenderFailed();
    }

    @Override
    public void onLoaded(long now) {
        // The load time is the loader's timestamp minus the start time taken in showInContainer,
        // then cast to int. For example, a start of 1000 and a load at 1350 gives 350 ms.
        long downloadTime = now - startTime;
        AdReporter.getInstance().report(advertId, logID, new TrackEvent().withDuration((int) downloadTime).withRenderResult(1));

        // The container and view are only changed inside the posted runnable, so those changes run
        // on the main thread.
        Tasks.getMainHandler().post(new ReattachRunnable(this));
    }
}
