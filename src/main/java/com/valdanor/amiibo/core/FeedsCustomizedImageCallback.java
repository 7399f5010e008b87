/*
 * Connects the batch image download back to the customized feeds listener: on completion it
 * delivers the adverts prepared earlier, and on failure it passes on the download error.
 */
package com.valdanor.amiibo.core;

import com.valdanor.image.ImageDownloader;

import java.util.List;

public class FeedsCustomizedImageCallback implements ImageDownloader.DownloadCallback {
    public final FeedsCustomizedCallback outer;
    public final List adverts;

    public FeedsCustomizedImageCallback(FeedsCustomizedCallback outer, List adverts) {
        this.outer = outer;
        this.adverts = adverts;
    }

    @Override
    public void onComplete() {
        outer.listener.onADLoadSuccess(adverts);
    }

    @Override
    public void onError(Exception e) {
        outer.listener.onADLoadFailure(e);
    }


}
