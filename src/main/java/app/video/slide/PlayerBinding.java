package app.video.slide;

/**
 * The player state view a {@link PlayerView} is bound to through setPlayStateView.
 */
public interface PlayerBinding {
}
