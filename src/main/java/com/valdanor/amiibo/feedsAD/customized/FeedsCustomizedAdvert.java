package com.valdanor.amiibo.feedsAD.customized;

import com.valdanor.amiibo.AdvertData;
import com.valdanor.amiibo.core.AdvertWrapper;
import com.valdanor.ad.AdManager;

/**
 * feeds自建广告
 */
public class FeedsCustomizedAdvert {
    /**
     * Every method below hands this wrapper to AdManager, so one instance always stands for one
     * loaded ad.
     */
    private final AdvertWrapper baseAdvertManager;
    private final FeedsCustomizedADListener feedsCustomizedADListener;
    public FeedsCustomizedAdvert(AdvertWrapper baseAdvertManager, FeedsCustomizedADListener feedsCustomizedADListener) {
        this.baseAdvertManager = baseAdvertManager;
        this.feedsCustomizedADListener = feedsCustomizedADListener;
    }

    public AdvertData getFeedsAdvertData(){
        return baseAdvertManager.getData();
    }

    public void notifyWinPrice(int winPrice){
        AdManager.getInstance().reportAdEvent(baseAdvertManager,winPrice);
    }

    public boolean startDeepLink(){
        // The listener given at construction goes along with the wrapper, and the result of
        // AdManager is returned as is.
        return AdManager.getInstance().prepareFeedsAdView(baseAdvertManager,feedsCustomizedADListener);
    }

    public void trackClick(int view_x_percent, int view_y_percent){
        // Both values are passed on unchanged; the parameter names describe them as percentages of
        // the view.
        AdManager.getInstance().reportAdEventRange(baseAdvertManager,view_x_percent,view_y_percent);
    }
    public void  trackImpression(){
        AdManager.getInstance().reportImpression(baseAdvertManager);
    }

}
