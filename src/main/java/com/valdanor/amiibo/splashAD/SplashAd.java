/*
 * Splash advert wrapper holding the listener and container used to present it. show builds a
 * SplashView in the container at most once per instance.
 */
package com.valdanor.amiibo.splashAD;

import android.view.ViewGroup;

import com.valdanor.amiibo.core.AdvertWrapper;

/**
 * SDK开屏广告管理类
 *
 */
public class SplashAd extends AdvertWrapper {

    private ViewGroup container;
    /**
     * Set only after a view is built. A show call made before any container is set can therefore
     * be repeated later.
     */
    private boolean shown = false;
    private SplashADListener listener;

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void setADListener(SplashADListener listener) {
        this.listener = listener;
    }

    public void bindContainer(SplashADListener listener, ViewGroup containerView) {
        this.listener = listener;
        this.container = containerView;
    }

    /**
     * 已设置容器且尚未展示时展示开屏广告
     */
    public void show() {
        if (shown) {
            return;
        }

        if(container!=null){
            new SplashView(container.getContext(),listener,this).showInContainer(container);
            shown = true;
        }
    }

}
