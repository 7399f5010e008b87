package app.ui.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Circular handle on the overlay.
 *
 * Responsibilities:
 * - Detect touch hits using circular distance checks.
 * - Maintain handle state (enabled, pressed).
 * - Store start/origin coordinates and current center.
 * - Render a visually layered handle (outer ring, inner ring, fill).
 */
public class TouchHandle {
    // Layout and center coordinates
    public float startX, startY;   // Starting position
    public float originX, originY; // Origin / anchor point
    public float centerX, centerY; // Current center of the handle

    // State flags
    public boolean enabled = true; // Whether the handle responds to touches
    public boolean pressed = false; // Whether the handle is currently pressed

    /**
     * Only the two-argument constructor creates this paint. Handles built with the four-argument
     * constructor or copy() need a paint assigned before draw() is called.
     */
    public Paint paint; // Drawing paint for the handle

    // ----------------------------------------
    // Constructors
    // ----------------------------------------

    /** Creates a handle at a given center; origin defaults to same position. */
    public TouchHandle(float centerX, float centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.originX = centerX;
        this.originY = centerY;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** Creates a handle with explicit start and origin coordinates; no paint is created. */
    public TouchHandle(float startX, float startY, float originX, float originY) {
        this.startX = startX;
        this.startY = startY;
        this.originX = originX;
        this.originY = originY;
    }

    /** Returns a new handle with the same start and origin coordinates. */
    public TouchHandle copy() {
        // Only start and origin are carried over. The copy's center is (0, 0), it is enabled and
        // not pressed, and its paint is null.
        return new TouchHandle(this.startX, this.startY, this.originX, this.originY);
    }

    // ----------------------------------------
    // Getters
    // ----------------------------------------

    public float getStartX() { return startX; }  
    public float getStartY() { return startY; }  
    public float getOriginX() { return originX; }  
    public float getOriginY() { return originY; }  
    public boolean isPressed() { return pressed; }  
    public boolean isEnabled() { return enabled; }

    // ----------------------------------------
    // Hit-testing
    // ----------------------------------------

    /**
     * Checks if a point lies within the circular radius of the handle.
     * @param x Touch X
     * @param y Touch Y
     * @param radius Hit radius
     * @return true if hit
     */
    public boolean isHit(float x, float y, float radius) {
        // Squared distances are compared, so no square root is needed, and a point exactly on the
        // rim counts as a hit. Center (0,0), touch (3,4), radius 5: 25 <= 25, so hit.
        return ((centerX - x) * (centerX - x) + (centerY - y) * (centerY - y)) <= radius * radius;
    }

    // ----------------------------------------
    // Setters
    // ----------------------------------------

    public void setPressed(boolean pressed) { this.pressed = pressed; }  
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    /** Updates the origin; startX/startY are set to current center first. */
    public void setOrigin(float x, float y) {
        // Start records where the center was when the origin was set. Origin minus start then
        // gives how far the handle has moved since, which RotatableShape.getMatrixFor turns into a
        // translation.
        this.startX = centerX;
        this.startY = centerY;
        this.originX = x;
        this.originY = y;
    }

    /** Sets the center position. */
    public void setCenter(float x, float y) {
        this.centerX = x;
        this.centerY = y;
    }

    // ----------------------------------------
    // Drawing
    // ----------------------------------------

    /**
     * Draws the handle with three layers:
     * 1. Outer translucent ring
     * 2. Inner semi-transparent ring
     * 3. Central translucent fill depending on pressed state
     *
     * @param canvas Canvas to draw on
     * @param width Handle width/diameter
     */
    public void draw(Canvas canvas, float width) {
        // Outer ring
        paint.setStrokeWidth(width / 4.0f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xAA666666); // Outer ring color
        // Strokes are centered on the radius. For width 32, the outer ring spans radius 16 to 24,
        // the inner ring spans 16 to 18, and the fill reaches 16, so both rings start at the
        // fill's edge.
        CanvasUtils.drawCircle(canvas, centerX, centerY, width / 2.0f + (width / 8.0f), paint);

        // Inner ring
        paint.setStrokeWidth(width / 16.0f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xAAFFFFFF); // Inner ring color
        CanvasUtils.drawCircle(canvas, centerX, centerY, width / 2.0f + (width / 32.0f), paint);

        // Center fill
        paint.setStyle(Paint.Style.FILL);
        // Every layer sets its own style, color and stroke before drawing, because the one shared
        // paint keeps whatever the previous layer left behind.
        if (!pressed) {
            paint.setColor(0x44FF0000); // Color when not pressed
            CanvasUtils.drawCircle(canvas, centerX, centerY, width / 2.0f, paint);
        } else {
            paint.setColor(0x44000088); // Highlight color when pressed
            CanvasUtils.drawCircle(canvas, centerX, centerY, width / 2.0f, paint);
        }
    }
}
