/*
 * Finishes a reward video load once its video has downloaded, setting the pricing mode and
 * reporting a cached success, or passing the download error to the listener.
 */
package com.valdanor.amiibo.core;

import com.valdanor.image.ImageDownloader;

public class RewardVideoImageCallback implements ImageDownloader.DownloadCallback {
    public final RewardVideoCallback outer;

    public RewardVideoImageCallback(RewardVideoCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onComplete() {
        // Price 0 sets remote pricing, writes 0 as the price, and reports waterfall. A price of
        // 150, for example, is written to the ad and reported as
        // onADLoadSuccessBiddingCached(150).
        if (outer.rewardVideoAd.getData().getPrice() == 0) {
            outer.rewardVideoAd.setUseRemotePrice(true);
            outer.rewardVideoAd.setPrice(0);
            outer.listener.onADLoadSuccessWaterFallCached();
        } else {
            outer.rewardVideoAd.setUseRemotePrice(false);
            outer.rewardVideoAd.setPrice(outer.rewardVideoAd.getData().getPrice());
            outer.listener.onADLoadSuccessBiddingCached(outer.rewardVideoAd.getData().getPrice());
        }
    }

    @Override
    public void onError(Exception e) {
        outer.listener.onADLoadFailure(e);
    }


}
