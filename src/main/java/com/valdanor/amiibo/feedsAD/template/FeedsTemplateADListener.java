package com.valdanor.amiibo.feedsAD.template;

import androidx.annotation.NonNull;

import com.valdanor.amiibo.feedsAD.template.view.FeedsBaseADView;
import com.valdanor.amiibo.view.LandViewDismissListener;

import java.util.List;

/**
 * feeds模板广告监听
 */
public interface FeedsTemplateADListener extends LandViewDismissListener {
    /**
     * 广告物料加载成功
     * */
    void onADLoadSuccess(@NonNull List<FeedsBaseADView> adViewList);

    /**
     * 广告物料加载失败
     * */
    void onADLoadFailure(@NonNull Exception e);

    /**
     * 广告曝光通知
     */
    void onADExposure(@NonNull FeedsBaseADView adView);


    /**
     * 渲染成功
     */
    void onRenderSuccess(@NonNull FeedsBaseADView adView);

    /**
     * 渲染失败
     */
    void onRenderFail(@NonNull FeedsBaseADView adView);

    /**
     * 广告被点击
     */
    void onADClicked(@NonNull FeedsBaseADView adView);

    /**
     *  离开app的通知
     * */
    void onADLeftApplication(@NonNull FeedsBaseADView adView);

    /**
     * 广告横屏落地页关闭回調
     */
    @Override
    void onLandViewDismissed();
}
