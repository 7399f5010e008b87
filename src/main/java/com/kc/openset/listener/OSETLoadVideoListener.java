package com.kc.openset.listener;

/**
 * 视频广告加载监听
 */

public interface OSETLoadVideoListener {

    /**
     * 广告加载成功
     */
    void loadSuccess(int count);

    /**
     * 广告加载失败
     */
    void loadFailure(int count, String msg);

}
