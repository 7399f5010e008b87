/*
 * Process-wide singleton holding one mutable boolean switch, false until setEnabled(true) is
 * called.
 */
package app.video.slide;

public class PlaybackFlag {
    public static final PlaybackFlag INSTANCE = new PlaybackFlag();
    public boolean enabled = false;

    public static PlaybackFlag getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean isEnable) {
        this.enabled = isEnable;
    }
}
