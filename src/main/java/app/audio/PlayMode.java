package app.audio;

import com.ox.recorder.R;

/**
 * What the player does when a track ends. The player starts in LOOP; the player screen's mode
 * button steps through the constants in this order.
 */
public enum PlayMode {
    /** Plays the same track again. */
    SINGLE(R.drawable.ic_play_mode_single),
    /** Plays another track chosen at random. */
    RANDOM(R.drawable.ic_play_mode_random),
    /** Plays the next track, and the first one after the last. */
    LOOP(R.drawable.ic_play_mode_loop);

    /**
     * Drawable resource id of this mode's icon on the mode button.
     */
    private final int iconRes;

    PlayMode(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getIconRes() {
        return iconRes;
    }
}
