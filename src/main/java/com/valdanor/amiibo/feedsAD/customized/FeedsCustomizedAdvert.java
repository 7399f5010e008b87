/*
 * Wraps one loaded feeds advert and its listener. It exposes the advert data and forwards
 * win-price, deep-link, click and impression reports for the same wrapper to the AdManager
 * singleton.
 */
package com.valdanor.amiibo.feedsAD.customized;

import com.valdanor.amiibo.AdvertData;
import com.valdanor.amiibo.core.AdvertWrapper;
import com.valdanor.ad.AdManager;

/**
 * feeds自建广告
 */
public class FeedsCustomizedAdvert {
    private final AdvertWrapper advertWrapper;
    private final FeedsCustomizedADListener feedsCustomizedADListener;
    public FeedsCustomizedAdvert(AdvertWrapper advertWrapper, FeedsCustomizedADListener feedsCustomizedADListener) {
        this.advertWrapper = advertWrapper;
        this.feedsCustomizedADListener = feedsCustomizedADListener;
    }

    public AdvertData getFeedsAdvertData(){
        return advertWrapper.getData();
    }

    public void notifyWinPrice(int winPrice){
        AdManager.getInstance().reportAdEvent(advertWrapper,winPrice);
    }

    /**
     * Returns whatever prepareFeedsAdView reports, and hands over the stored listener so AdManager
     * can report back through it.
     */
    public boolean startDeepLink(){
        return AdManager.getInstance().prepareFeedsAdView(advertWrapper,feedsCustomizedADListener);
    }

    public void trackClick(int viewXPercent, int viewYPercent){
        AdManager.getInstance().reportAdEventRange(advertWrapper,viewXPercent,viewYPercent);
    }
    public void  trackImpression(){
        AdManager.getInstance().reportImpression(advertWrapper);
    }

}
