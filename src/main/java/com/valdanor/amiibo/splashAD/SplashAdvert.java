/*
 * Front object for a splash advert. It creates one SplashAd in its constructor and passes that
 * same instance, with the parameters, listener and fetch delay, to the AdManager singleton on
 * every call. Preloading, the win-price notice and showing the preloaded ad therefore all refer to
 * one SplashAd. fetchAndShowIn instead loads and shows in a single call.
 */
package com.valdanor.amiibo.splashAD;

import android.view.ViewGroup;

import com.valdanor.amiibo.AdvertParam;
import com.valdanor.ad.AdManager;

/**
 * 开屏广告加载展示器
 */
public class SplashAdvert {
    private final AdvertParam advertParam;
    private final SplashADListener splashADListener;
    private final SplashAd splashAd;
    private final int fetchDelay;

    public SplashAdvert(AdvertParam advertParam, SplashADListener splashADListener, int fetchDelay) {
        this.advertParam = advertParam;
        this.splashADListener = splashADListener;
        this.fetchDelay = fetchDelay;
        this.splashAd = new SplashAd();
    }

    /**
     * Same as the other constructor with a fetch delay of 0.
     */
    public SplashAdvert(AdvertParam advertParam, SplashADListener splashADListener) {
        this.advertParam = advertParam;
        this.splashADListener = splashADListener;
        this.fetchDelay = 0;
        this.splashAd = new SplashAd();
    }

    /**
     * 仅提供预加载
     *
     * @param listener 预加载回调
     */
    public void preloadSplashAd(SplashPreloadListener listener) {
        AdManager.getInstance().loadSplashAd(splashAd, advertParam, splashADListener, fetchDelay, listener);
    }

    /**
     * 竞价赢价后通知赢价
     *
     * @param winPrice 竞价成功的最高价
     */
    public void notifyWinPrice(int winPrice) {
        // The win price goes to showSplashAd together with the parameter id and is not stored in
        // this object.
        AdManager.getInstance().showSplashAd(splashAd, winPrice, advertParam.getId());
    }

    /**
     * 拉取广告并展示
     *
     * @param container 需要展示的容器
     */
    public void fetchAndShowIn(ViewGroup container) {
        // Uses the listener fixed at construction, not one passed per call.
        AdManager.getInstance().loadAndShowSplashAd(splashAd, advertParam, splashADListener, container, fetchDelay, true);
    }

    /**
     * 展示已预加载的广告
     */
    public void showPreloadSplashAd(ViewGroup viewGroup) {
        AdManager.getInstance().showSplashAdInView(splashAd, viewGroup);
    }
}
