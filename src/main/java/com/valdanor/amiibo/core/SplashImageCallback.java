/*
 * Reports the outcome of the splash image download to the preload listener, choosing waterfall or
 * bidding from the ad's price. Failures go to the same preload listener.
 */
package com.valdanor.amiibo.core;

import androidx.annotation.Nullable;

import com.valdanor.errors.DerivedMessageException;
import com.valdanor.image.ImageDownloader;

public class SplashImageCallback implements ImageDownloader.DownloadCallback {
    public final SplashCallback outer;

    public SplashImageCallback(SplashCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onComplete() {
        // Price 0 marks the ad for remote pricing and reports onADCachedSuccessWaterFall; any
        // other price, such as 80, reports onADCachedSuccessBidding(80).
        if (outer.splashAd.getData().getPrice() == 0) {
            outer.splashAd.setUseRemotePrice(true);
            outer.preloadListener.onADCachedSuccessWaterFall();
        } else {
            outer.splashAd.setUseRemotePrice(false);
            outer.preloadListener.onADCachedSuccessBidding(outer.splashAd.getData().getPrice());
        }
    }

    @Override
    public void onError(@Nullable Exception e) {
        // A null error still reaches the preload listener, as a failure with a message.
        outer.preloadListener.onADLoadFailure(e != null ? e : new DerivedMessageException("splash image download failed"));
    }


}
