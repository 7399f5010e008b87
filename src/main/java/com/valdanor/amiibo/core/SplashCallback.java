/*
 * Handles a splash load. It fills the ad from the first wrapper, attaches the listener, and
 * downloads the first image URL. The download result is reported to preloadListener through
 * SplashImageCallback, while request failures go to listener.
 */
package com.valdanor.amiibo.core;

import com.valdanor.amiibo.AdvertParam;
import com.valdanor.amiibo.splashAD.SplashAd;
import com.valdanor.amiibo.splashAD.SplashADListener;
import com.valdanor.amiibo.splashAD.SplashPreloadListener;
import com.valdanor.image.ImageDownloader;
import com.valdanor.image.ImageManager;

import java.util.List;

public class SplashCallback implements AmiiboCallback<List<AdvertWrapper>> {
    public final SplashAd splashAd;
    public final AdvertParam param;
    public final SplashADListener listener;
    public final SplashPreloadListener preloadListener;

    public SplashCallback(AdvertLoader loader, SplashAd splashAd, final AdvertParam param,
                          final SplashADListener listener,
                          SplashPreloadListener preloadListener) {
        this.splashAd = splashAd;
        this.param = param;
        this.listener = listener;
        this.preloadListener = preloadListener;
    }

    @Override
    public void onFailure(Exception e) {
        listener.onADLoadFailure(e);
    }

    @Override
    public void onSuccess(List<AdvertWrapper> adverts) {
        splashAd.setParam(param);
        splashAd.copyFrom(adverts.get(0));
        splashAd.setADListener(listener);
        // Expired cache entries are cleared before the image is fetched.
        ImageManager.getInstance().clearExpiredCache();
        // An empty image list makes get(0) throw. Because onSuccess runs inside requestAdverts'
        // try block, that ends up as listener.onADLoadFailure.
        String url = splashAd.getData().getImgList().get(0);
        ImageDownloader.downloadImage(url, new SplashImageCallback(this));
    }

}
