/*
 * Static entry point that asks the AdManager singleton to load template feeds adverts, with
 * results delivered through the given listener.
 */
package com.valdanor.amiibo.feedsAD.template;

import android.content.Context;

import com.valdanor.amiibo.AdvertParam;
import com.valdanor.ad.AdManager;

/**
 * 模板广告展示器helper
 */
public class FeedsTemplateADHelper {
    /**
      * feeds广告加载实例
      *
      * @param advertParam            广告参数
      * @param adLoadListener        feeds广告加载回调
      * @param useCache              广告是否需要缓存
      * */
    public static void fetchFeedsAd(Context context,AdvertParam advertParam, FeedsTemplateADListener adLoadListener, boolean useCache) {

        // Always requests with a delay of 0, since this helper takes no delay argument.
        AdManager.getInstance().loadFeedsTemplateAd(context,advertParam,adLoadListener,0,useCache);
    }
}
