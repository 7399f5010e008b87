/*
 * Preload outcome callbacks: a failure with its exception, or a success cached either for bidding
 * with a bid floor or for waterfall.
 */
package com.valdanor.amiibo.rewardvideo;

import androidx.annotation.NonNull;

public interface RewardVideoAdLoadListener {
    /**
     * 加载成功竞价缓存
     * */
    void onADLoadSuccessBiddingCached(int bidFloor);

    /**
     * 加载失败回调通知
     */
    void onADLoadFailure(@NonNull Exception e);

    /**
     * 加载成功瀑布流缓存
     */
    void onADLoadSuccessWaterFallCached();

}
