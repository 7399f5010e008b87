package app.video.slide;

/**
 * Contract for showing, hiding and locking the player's control overlay, and releasing it.
 */
public interface VideoController {
    /**
     * 显示或者隐藏
     */
    void toggleShow();

    /**
     * 显示controller
     */
    void show();

    /**
     * 隐藏controller
     */
    void hide();

    /**
     * 是否显示
     * @return true显示 false隐藏
     */
    boolean isShowing();

    /**
     * 隐藏一定时间
     */
    void delayedHide();

    /**
     * 取消隐藏
     */
    void stopHide();

    /**
     * 是否锁住屏幕
     */
    boolean isLocked();

    /**
     * 释放
     */
    void release();

    int getCutoutHeight();
}
