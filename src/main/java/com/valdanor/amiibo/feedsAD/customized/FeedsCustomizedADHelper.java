package com.valdanor.amiibo.feedsAD.customized;

import com.valdanor.amiibo.AdvertParam;
import com.valdanor.ad.AdManager;

/**
 * 自建广告展示器helper
 */
public class FeedsCustomizedADHelper {

    /**
      * feeds广告加载实例
      *
      * @param advertParam            广告参数
      * @param adLoadListener        feeds广告加载回调
      * @param delayMs               请求等待时长
      * @param useCache              广告是否需要缓存
      * */
    public static void fetchFeedsAd(AdvertParam advertParam, FeedsCustomizedADListener adLoadListener, int delayMs, boolean useCache) {

        // Passes every argument to AdManager unchanged; the helper keeps no state of its own.
        AdManager.getInstance().loadFeedsCustomizedAd(advertParam,adLoadListener,delayMs,useCache);
    }

    /**
      * feeds广告加载实例（无buffer时长）
      * @param advertParam            广告参数
      * @param adLoadListener        feeds广告加载实例
      * @param useCache              广告是否需要缓存
      * */
    public static void fetchFeedsAd(AdvertParam advertParam, FeedsCustomizedADListener adLoadListener, boolean useCache) {

        // Same as the four-argument overload with the delay fixed at 0, so the request does not
        // wait.
        AdManager.getInstance().loadFeedsCustomizedAd(advertParam,adLoadListener,0,useCache);
    }
}
