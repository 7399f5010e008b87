/*
 * Splash preload results: failure with an exception, success cached for bidding with a bid floor,
 * or cached for waterfall.
 */
package com.valdanor.amiibo.splashAD;

import androidx.annotation.NonNull;

public interface SplashPreloadListener {
    void onADLoadFailure(@NonNull Exception e);
    /**
     * 加载成功竞价缓存
     * */
    void onADCachedSuccessBidding(int bidFloor);

    /**
     * 加载成功瀑布流缓存
     */
    void onADCachedSuccessWaterFall();

}
