package com.valdanor.amiibo.feedsAD.customized;

import androidx.annotation.NonNull;

import com.valdanor.amiibo.view.LandViewDismissListener;

import java.util.List;

/**
 * feeds自建广告监听
 */
public interface FeedsCustomizedADListener extends LandViewDismissListener {
    /**
     * 广告物料加载成功
     * */
    void onADLoadSuccess(@NonNull List<FeedsCustomizedAdvert> data);

    /**
     * 广告物料加载失败
     * */
    void onADLoadFailure(@NonNull Exception e);

    /**
     * 广告横屏落地页关闭回調
     */
    @Override
    void onLandViewDismissed();
}
