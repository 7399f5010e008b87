/*
 * Connects the batch image download back to the template feeds listener: on completion it delivers
 * the views built earlier, and on failure it passes on the download error.
 */
package com.valdanor.amiibo.core;

import com.valdanor.image.ImageDownloader;

import java.util.List;

public class FeedsTemplateImageCallback implements ImageDownloader.DownloadCallback {
    public final FeedsTemplateCallback outer;
    public final List feedsViews;

    public FeedsTemplateImageCallback(FeedsTemplateCallback outer, List feedsViews) {
        this.outer = outer;
        this.feedsViews = feedsViews;
    }

    @Override
    public void onComplete() {
        outer.listener.onADLoadSuccess(feedsViews);
    }

    @Override
    public void onError(Exception e) {
        outer.listener.onADLoadFailure(e);
    }


}
