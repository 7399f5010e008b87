/*
 * Callbacks a timeline view fires for time, scroll, zoom, pinch and drag changes.
 */
package app.editor.widget;

public interface TimelineListener {

    void onTimeChanged(long time);

    void onScrollChanged(float progress);

    void onZoomChanged(float scale);

    void onPinchScaled(float scale);

    void onDragStateChanged(boolean scrolling);
}
