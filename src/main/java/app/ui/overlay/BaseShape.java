package app.ui.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Abstract base class for all drawable shapes in a rotatable canvas.
 * Provides common functionality for bounds, rotation, dimensions, and hit-testing.
 */
public abstract class BaseShape implements Rotatable {

    /** Drawing mode associated with the shape */
    public Drawing.Mode mode;

    /** Rotation angle of the shape */
    public int rotation;

    /** Width of the shape */
    public float width;

    /** Height of the shape */
    public float height;

    /** Bounding box of the shape in its local coordinates */
    public Rect bounds;

    /** Fill style of the shape */
    public FillStyle fill;

    /** X-coordinate of the pivot point for rotations */
    public float pivotX;

    /** Y-coordinate of the pivot point for rotations */
    public float pivotY;

    /** X-coordinate of the shape's origin */
    public float originX;

    /** Y-coordinate of the shape's origin */
    public float originY;

    /**
     * Draws the shape onto the given canvas.
     *
     * @param canvas Canvas to draw on
     * @param drawing Drawing the shape belongs to
     * @param paint Paint style for drawing
     */
    public abstract void draw(Canvas canvas, Drawing drawing, Paint paint);

    /**
     * Updates the given bounds of the shape; called after the height changes.
     *
     * @param bounds Bounds to update
     */
    public abstract void layout(Rect bounds);

    /** Returns the bounds of the shape */
    public Rect getBounds(int targetRotation) {
        // Ignores targetRotation and returns the shape's own Rect instance, not a copy.
        return bounds;
    }

    /** Returns the fill style of the shape */
    public FillStyle getFill() {
        return fill;
    }

    /** Returns the current rotation of the shape */
    public int getRotation() {
        return rotation;
    }

    /** Returns the width value of the shape */
    public float getWidth() {
        return width;
    }

    /** Returns the height of the shape */
    public float getHeight() {
        return height;
    }

    /**
     * Gets the rotated origin coordinates of the shape.
     *
     * @param targetRotation Desired rotation angle in degrees
     * @return Array containing the new X and Y coordinates of the origin
     */
    public float[] getRotatedOrigin(int targetRotation) {
        return CanvasUtils.rotatePointWithOffset(targetRotation, rotation, originX, originY, pivotX, pivotY);
    }

    /**
     * Checks if a point is near the right edge of the shape.
     *
     * @param targetRotation Rotation angle
     * @param x X-coordinate of the point
     * @param y Y-coordinate of the point
     * @return true if the point is near the right edge
     */
    public boolean isNearRightEdge(int targetRotation, float x, float y) {
        float[] origin = getRotatedOrigin(targetRotation);
        float relX = x - origin[0];
        float relY = y - origin[1];
        // The point is made relative to the rotated origin, then turned back by the rotation delta
        // into the frame where bounds lives.
        float[] rotated = CanvasUtils.rotatePointAbout(-(targetRotation - rotation), relX, relY, 0, 0);
        // Accepts a strip 80 * scale wide just right of bounds.right, for example 160 at scale 2,
        // within the bounds' vertical span.
        return rotated[0] >= bounds.right &&
                rotated[0] <= bounds.right + 80 * CanvasUtils.scale &&
                rotated[1] >= bounds.top &&
                rotated[1] <= bounds.bottom;
    }

    /**
     * Checks if a point is contained within the shape's bounds.
     *
     * @param targetRotation Rotation angle
     * @param x X-coordinate of the point
     * @param y Y-coordinate of the point
     * @param mode Drawing mode to match
     * @return true if the point is inside the shape and modes match
     */
    public boolean containsPoint(int targetRotation, float x, float y, Drawing.Mode mode) {
        // A mode mismatch returns false before any geometry is computed.
        if (mode != this.mode) {
            return false;
        }
        float[] origin = getRotatedOrigin(targetRotation);
        float relX = x - origin[0];
        float relY = y - origin[1];
        float[] rotated = CanvasUtils.rotatePointAbout(-(targetRotation - rotation), relX, relY, 0, 0);
        // Coordinates are truncated to int. Rect.contains excludes the right and bottom edges.
        return this.bounds.contains((int)rotated[0], (int)rotated[1]);
    }

    /** Sets the width value of the shape */
    public void setWidth(float width) {
        this.width = width;
    }

    /** Sets the height of the shape and updates bounds */
    public void setHeight(float height) {
        this.height = height;
        // layout receives this shape's own bounds object, so subclasses update it in place.
        layout(bounds);
    }

    /**
     * Updates the origin coordinates based on a new rotation.
     *
     * @param targetRotation Target rotation in degrees
     * @param x New X-coordinate
     * @param y New Y-coordinate
     */
    public void updateOrigin(int targetRotation, float x, float y) {
        // rotation itself is left as it is. Afterwards getRotatedOrigin(targetRotation) returns
        // about (x, y), within float and integer-angle rounding.
        float[] result = CanvasUtils.rotatePoint(targetRotation, rotation, x, y, pivotX, pivotY);
        originX = result[0];
        originY = result[1];
    }
}
