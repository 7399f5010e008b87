/*
 * Handles a reward video load. It fills the ad from the first wrapper and trims the video cache,
 * then downloads the ad's video URL. Pricing and the success report happen only in
 * RewardVideoImageCallback once the download completes, and request failures go directly to the
 * listener.
 */
package com.valdanor.amiibo.core;

import com.valdanor.amiibo.AdvertParam;
import com.valdanor.amiibo.rewardvideo.RewardVideoAd;
import com.valdanor.amiibo.rewardvideo.RewardVideoAdLoadListener;
import com.valdanor.image.ImageDownloader;
import com.valdanor.image.VideoCacheManager;

import java.util.List;

public class RewardVideoCallback implements AmiiboCallback<List<AdvertWrapper>> {
    public final RewardVideoAd rewardVideoAd;
    public final AdvertParam param;
    public final RewardVideoAdLoadListener listener;

    public RewardVideoCallback(AdvertLoader loader, RewardVideoAd rewardVideoAd, final AdvertParam param,
                               final RewardVideoAdLoadListener listener) {
        this.rewardVideoAd = rewardVideoAd;
        this.param = param;
        this.listener = listener;
    }

    @Override
    public void onFailure(Exception e) {
        listener.onADLoadFailure(e);
    }

    @Override
    public void onSuccess(List<AdvertWrapper> adverts) {
        rewardVideoAd.setParam(param);
        // get(0) is safe because deliverAdverts never calls onSuccess with an empty list.
        rewardVideoAd.copyFrom(adverts.get(0));
        VideoCacheManager.trimCache();
        String path = rewardVideoAd.getData().getVideoUrl();
        // The task's run method is called directly rather than submitted elsewhere, so the
        // download starts on the current thread, which still holds the loader's lock.
        ImageDownloader.UrlDownloadTask task = new ImageDownloader.UrlDownloadTask(path, new RewardVideoImageCallback(this));
        task.run();
    }

}
