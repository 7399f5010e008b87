/*
 * Holds the parameters, the fetch delay and one RewardVideoAd built around the caller's listener.
 * Preloading, win-price notice and showing all act on that same instance, so a price set through
 * notifyWinPrice is held on the object later passed to loadRewardVideo.
 */
package com.valdanor.amiibo.rewardvideo;

import com.valdanor.amiibo.AdvertParam;
import com.valdanor.ad.AdManager;

/**
 * 激励视频广告加载展示器
 */
public class RewardVideoAD {
    private AdvertParam advertParam;
    private RewardVideoAd rewardVideoAd;
    private int fetchDelay;

    public RewardVideoAD(AdvertParam advertParam, int fetchDelay, RewardVideoADListener listener) {
        this.advertParam = advertParam;
        this.fetchDelay = fetchDelay;
        rewardVideoAd = new RewardVideoAd(listener);
    }

    /**
     * 仅提供预加载
     */
    public void loadRewardVideoAd(RewardVideoAdLoadListener adLoadListener) {
        // The load listener is given per call, while playback events go to the listener bound in
        // the constructor.
        AdManager.getInstance().preloadRewardVideo(rewardVideoAd, advertParam, adLoadListener, fetchDelay);
    }

    /**
     * 竞价赢价后通知赢价
     *
     * @param winPrice 竞价成功的最高价
     */
    public void notifyWinPrice(int winPrice){
        rewardVideoAd.setWinPrice(winPrice);
    }
    /**
     * 拉取广告展示
     */
    public void showRewardVideoAd() {
        // Uses the same fetchDelay as the preload.
        AdManager.getInstance().loadRewardVideo(rewardVideoAd, advertParam, fetchDelay);
    }
}
