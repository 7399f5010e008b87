package com.valdanor.amiibo.splashAD;

import androidx.annotation.NonNull;

import com.valdanor.amiibo.CloseType;
import com.valdanor.amiibo.view.LandViewDismissListener;

/**
 * 开屏广告加载监听回调
 */
public interface SplashADListener extends LandViewDismissListener {
    /**
     * 广告展示
     */
    void onADPresent();

    /**
     * 广告被关闭
     *
     * @param reason 关闭类型
     */
    void onADDismissed(@NonNull CloseType reason);

    /**
     * 广告点击
     */
    void onADClicked();

    /**
     * 竞价缓存成功
     * */
    void onADLoadSuccessBidding(int bidFloor);

    /**
     * 加载失败
     */
    void onADLoadFailure(@NonNull Exception e);

    /**
     * 加载成功瀑布流缓存
     */
    void onADLoadSuccessWaterFall();

    /**
     * 渲染失败
     */
    void onRenderFailed();

    /**
     * 曝光
     */
    void onADExposure();

    /**
     * 广告横屏落地页关闭回調
     */
    @Override
    void onLandViewDismissed();
}
