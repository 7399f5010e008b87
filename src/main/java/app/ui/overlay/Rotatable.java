package app.ui.overlay;

/**
 * Marker interface for shapes that can be rotated.
 */
public interface Rotatable {
}
