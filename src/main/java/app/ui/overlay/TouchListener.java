package app.ui.overlay;

/**
 * Interface for handling touch events in a drawing context.
 * Implement this interface to respond to user interactions with shapes.
 */
public interface TouchListener {

    /**
     * Called when a touch event occurs in a specific drawing mode.
     *
     * @param mode The drawing mode
     * @param x X-coordinate of the touch point
     * @param y Y-coordinate of the touch point
     */
    void onTouch(Drawing.Mode mode, float x, float y);

    /**
     * Called when a shape is selected or deselected.
     *
     * @param shape The shape
     * @param selected Selection state
     */
    void onSelect(BaseShape shape, boolean selected);

    /**
     * Called when the drawing is cleared.
     */
    void onClear();
}
