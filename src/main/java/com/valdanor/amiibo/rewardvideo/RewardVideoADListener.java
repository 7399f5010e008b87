/*
 * Callbacks for a reward video: shown, clicked, skipped, play complete, reward verified, load
 * error and dismissal with a close type. Landing-view dismissal comes from
 * LandViewDismissListener.
 */
package com.valdanor.amiibo.rewardvideo;

import androidx.annotation.NonNull;

import com.valdanor.amiibo.CloseType;
import com.valdanor.amiibo.view.LandViewDismissListener;

public interface RewardVideoADListener extends LandViewDismissListener {


    /**
     * 开始播放
     */
    void onADShow();

    /**
     * 广告被关闭
     *
     * @param reason 关闭类型
     */
    void onADDismissed(@NonNull CloseType reason);

    /**
     * 激励验证回调，播放激励完成后调用
     * */
    void onRewardVerify();

    /**
     * 添加播放完毕回调接口
     */
    void onVideoPlayComplete();
    /**
     * 视频跳过回调
     */
    void onSkippedVideo();


    /**
     * 广告点击
     */
    void onADClick();

    /**
     * 加载失败
     */
    void onAdLoadError();

    /**
     * 广告横屏落地页关闭回調
     */
    @Override
    void onLandViewDismissed();
}
