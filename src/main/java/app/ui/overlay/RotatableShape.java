package app.ui.overlay;

import android.graphics.Matrix;
import android.graphics.Path;

/**
 * Represents a shape that can be rotated on the canvas. Supports both
 * path-based shapes and rectangle-based shapes, and handles
 * transformations for rotation and copying.
 */
public class RotatableShape implements Rotatable {

    // Basic shape properties
    public Drawing.Mode mode;
    /**
     * ofPath leaves start and end at 0. ofRect leaves path null, so getRotatedPath applies only to
     * path shapes.
     */
    public Drawing.Pen paint;
    public float thickness;
    public FillStyle fill;
    public Path path;

    public float startX;
    public float startY;
    public float endX;
    public float endY;

    public Matrix matrix = new Matrix();
    public int rotation = 0;

    // Pivot and rotation point information
    public float pivotX;
    public float pivotY;
    public TouchHandle anchor;

    /**
     * Creates a RotatableShape from a path.
     *
     * @param mode Drawing mode (e.g., COPY)
     * @param paint Pen used to draw
     * @param thickness Stroke thickness
     * @param fill FillStyle
     * @param path Original path
     * @param rotation Initial rotation
     * @param pivotX X-coordinate of pivot
     * @param pivotY Y-coordinate of pivot
     * @param anchor Anchor handle for transformation
     * @return New RotatableShape instance
     */
    public static RotatableShape ofPath(Drawing.Mode mode, Drawing.Pen paint, float thickness,FillStyle fill,
                                 Path path, int rotation,
                                 float pivotX, float pivotY, TouchHandle anchor) {
        RotatableShape shape = new RotatableShape();
        shape.mode = mode;
        shape.paint = paint;
        shape.thickness = thickness;
        shape.fill = fill;
        shape.path = path;
        shape.rotation = rotation;
        shape.pivotX = pivotX;
        shape.pivotY = pivotY;
        shape.anchor = anchor;
        return shape;
    }

    /**
     * Creates a RotatableShape from a rectangle.
     *
     * @param mode Drawing mode (e.g., COPY)
     * @param paint Pen used to draw
     * @param thickness Stroke thickness
     * @param fill FillStyle
     * @param startX Start X-coordinate
     * @param startY Start Y-coordinate
     * @param endX End X-coordinate
     * @param endY End Y-coordinate
     * @param rotation Initial rotation
     * @param pivotX X-coordinate of pivot
     * @param pivotY Y-coordinate of pivot
     * @param anchor Anchor handle for transformation
     * @return New RotatableShape instance
     */
    public static RotatableShape ofRect(Drawing.Mode mode, Drawing.Pen paint, float thickness,FillStyle fill,
                                 float startX, float startY,
                                 float endX, float endY,
                                 int rotation, float pivotX, float pivotY, TouchHandle anchor) {
        RotatableShape shape = new RotatableShape();
        shape.mode = mode;
        shape.paint = paint;
        shape.thickness = thickness;
        shape.fill = fill;
        shape.startX = startX;
        shape.startY = startY;
        shape.endX = endX;
        shape.endY = endY;
        shape.rotation = rotation;
        shape.pivotX = pivotX;
        shape.pivotY = pivotY;
        shape.anchor = anchor;
        return shape;
    }

    /**
     * Returns the rotated end point based on target rotation.
     *
     * @param targetRotation Rotation angle
     * @return Array containing rotated X and Y coordinates
     */
    public float[] getRotatedPoint(int targetRotation) {
        return CanvasUtils.rotatePointWithOffset(
                targetRotation, rotation,
                endX, endY,
                pivotX, pivotY
        );
    }

    /**
     * Returns a transformation matrix for the shape based on target rotation.
     *
     * @param targetRotation Rotation angle
     * @return Matrix for transformations
     */
    public Matrix getMatrixFor(int targetRotation) {
        // Returns this shape's single shared Matrix and resets it on every COPY call. A caller
        // holding the result sees it change on the next call.
        Matrix mat = this.matrix;
        if (mat == null) {
            return null;
        }
        // Outside COPY mode the stored matrix is returned untouched, and anchor is never read. In
        // COPY mode anchor must be set.
        if (mode != Drawing.Mode.COPY) {
            return mat;
        }
        mat.reset();
        int deltaDegree = targetRotation - rotation;
        if (deltaDegree == 0) {
            // Translation equals how far the anchor moved: origin minus start.
            mat.postTranslate(anchor.getOriginX() - anchor.getStartX(), anchor.getOriginY() - anchor.getStartY());
            return mat;
        } else {
            float px = pivotX;
            float py = pivotY;
            if (rotation == 270 || rotation == 90) {
                float tmp = pivotX;
                px = pivotY;
                py = tmp;
            }
            // The same (t, -t) shift is added to both points, so it cancels in p0 - p1. Only the
            // rotated offset remains. Anchor moved (10,0) with deltaDegree = 90 gives a
            // translation of about (0,10).
            float[] p0 = CanvasUtils.rotatePointAbout(deltaDegree, anchor.getOriginX(), anchor.getOriginY(), px, py);
            float[] p1 = CanvasUtils.rotatePointAbout(deltaDegree, anchor.getStartX(), anchor.getStartY(), px, py);
            if (Math.abs(deltaDegree) == 270 || Math.abs(deltaDegree) == 90) {
                p0[0] += py - px;
                p0[1] += - (py - px);
                p1[0] += py - px;
                p1[1] += - (py - px);
            }
            mat.postTranslate(p0[0] - p1[0], p0[1] - p1[1]);
            return this.matrix;
        }
    }

    /**
     * Returns the path of the shape rotated to the given target rotation.
     *
     * @param targetRotation Rotation angle
     * @return Rotated Path
     */
    public Path getRotatedPath(int targetRotation) {
        int deltaDegree = targetRotation - rotation;
        if (deltaDegree == 0) {
            // With no rotation change the stored path itself is returned, not a copy, so callers
            // must not transform it.
            return path;
        } else {
            // Copied so the stored path stays in its original rotation.
            Path transformedPath = new Path(path);
            Matrix rotationMatrix = new Matrix();
            float px = pivotX;
            float py = pivotY;
            if (rotation == 270 || rotation == 90) {
                float tmp = pivotX;
                px = pivotY;
                py = tmp;
            }
            // Same pivot swap and (t, -t) shift as rotatePointWithOffset, so rotated paths line up
            // with getRotatedStart and getRotatedPoint.
            rotationMatrix.setRotate(deltaDegree, px, py);
            if (Math.abs(deltaDegree) == 270 || Math.abs(deltaDegree) == 90) {
                rotationMatrix.postTranslate(py - px, - (py - px));
            }
            transformedPath.transform(rotationMatrix);
            return transformedPath;
        }
    }

    /**
     * Returns the rotated start point of the shape.
     *
     * @param targetRotation Rotation angle
     * @return Array containing start X and Y coordinates
     */
    public float[] getRotatedStart(int targetRotation) {
        return CanvasUtils.rotatePointWithOffset(
                targetRotation, rotation,
                startX, startY,
                pivotX, pivotY
        );
    }
}
