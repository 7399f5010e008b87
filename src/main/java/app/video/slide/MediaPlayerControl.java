/*
 * Defines the operations a video player exposes to its controls: playback, seeking, buffering,
 * mute, fullscreen, screenshots and video size.
 */
package app.video.slide;

import android.graphics.Bitmap;

public interface MediaPlayerControl {
    void start();

    void pause();

    long getDuration();

    long getCurrentPosition();

    void seekTo(long pos);

    boolean isPlaying();

    int getBufferedPercentage();

    boolean isFullScreen();

    void setMute(boolean isMute);

    Bitmap takeScreenshot();

    void enterFullScreen();

    void exitFullScreen();

    int[] getVideoSize();
}
