/*
 * Contract for a view bound to a media player that receives progress, player and play state
 * updates, visibility changes and fullscreen toggles.
 */
package app.video.slide;

import android.view.View;
import android.view.animation.Animation;

/**
 * View related to MediaPlayer.
 */
public interface PlayerView {

    void updateProgress(int duration, int position);

    void setPlayerState(int playerState);

    void setPlayStateView(PlayerBinding view);

    void setControlsVisible(boolean isVisible, Animation anim);

    View getView();


    void onPlayStateChanged(int playState);

    void setFullScreen(boolean isFullScreen);
}
