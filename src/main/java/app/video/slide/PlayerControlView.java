/*
 * Contract for a player UI that shows progress, buffering, completion, errors and screen-mode
 * changes.
 */
package app.video.slide;

/**
 * 播放界面控制View，一般是一个UI界面
 */
public interface PlayerControlView extends PlayerView {
    void setPlayProgress(int position, int total, int buffered);

    void onCompletion();

    void onError();

    void onBuffering(int buffered);



    void onScreenModeChanged(int screenMode);


}
