package app.ui.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Utility class providing static helper methods for canvas drawing, geometry,
 * and rotation calculations.
 *
 * Responsibilities:
 * - Drawing primitives: lines, arrows, rectangles, circles.
 * - Angle computation between points.
 * - Rotating points about a pivot with optional offsets.
 * - Computing vector components for arrows.
 * - Maintaining a global scale factor.
 */
public class CanvasUtils {

    /** Global scale factor. */
    public static float scale = 1;

    // ----------------------------------------
    // Angle calculation
    // ----------------------------------------

    /**
     * Computes the angle (in degrees) between two points in 2D space.
     * The angle is measured from the positive X-axis in range [0°, 360°).
     *
     * Mathematical note: slope m = (dy / dx). Angle θ = atan(m) in radians.
     *    - Convert to degrees: angle_deg = θ * (360 / (2π)).
     *    - Adjust for quadrants: if dx < 0, add 180°; if dx > 0 && dy < 0, add 360°.
     *
     * @param x1 X-coordinate of start point
     * @param y1 Y-coordinate of start point
     * @param x2 X-coordinate of end point
     * @param y2 Y-coordinate of end point
     * @return Angle in degrees [0°, 360°)
     */
    public static float angleBetween(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        // Compute base angle in degrees
        float angleDeg = (float)((float) Math.atan(dy / dx) / (2 * Math.PI) * 360.0f);

        // Angles follow the canvas axes, and y grows downward on an Android canvas, so 90 points
        // down the screen. dx = -1, dy = 1 gives atan = -45, plus 180 is 135. dx = 1, dy = -1
        // gives -45 + 360 = 315.
        if (dx >= 0 && dy == 0) {
            // Point is directly to the right
            angleDeg = 0.0f;
        } else if (dx < 0 && dy == 0) {
            // Point is directly to the left
            angleDeg = 180.0f;
        } else if (dx == 0 && dy > 0) {
            // Point lies on the positive Y axis
            angleDeg = 90.0f;
        } else if (dx == 0 && dy < 0) {
            // Point lies on the negative Y axis
            angleDeg = 270.0f;
        } else if (dx > 0 && dy > 0) {
            // First quadrant
        } else if (dx < 0 && dy > 0) {
            // Second quadrant
            angleDeg += 180.0f;
        } else if (dx < 0 && dy < 0) {
            // Third quadrant
            angleDeg += 180.0f;
        } else if (dx > 0 && dy < 0) {
            // Fourth quadrant
            angleDeg += 360.0f;
        }

        return angleDeg;
    }

    // ----------------------------------------
    // Arrow drawing
    // ----------------------------------------

    /**
     * Draws a filled arrow from (x1,y1) to (x2,y2).
     * Arrowhead is drawn with width equal to the paint stroke width.
     *
     * @param canvas Canvas to draw on
     * @param x1 Starting X coordinate
     * @param y1 Starting Y coordinate
     * @param x2 Ending X coordinate
     * @param y2 Ending Y coordinate
     * @param paint Paint to use for drawing
     */
    public static void drawArrow(Canvas canvas, float x1, float y1, float x2, float y2, Paint paint) {
        // All arrow sizes derive from the stroke width. For stroke 20 the body narrows to about
        // ±3.8 sideways, 15.1 back from the tip. The head's base corners sit 20 back and ±10
        // sideways. The two points must differ, or computeVector normalises a zero vector and
        // every corner becomes NaN.
        float strokeWidth = paint.getStrokeWidth();
        double arrowWidth = strokeWidth;
        double arrowPointWidth = strokeWidth / 2.0f;
        double arrowTailWidth = arrowPointWidth / 2.0f;

        // Constants for arrow body geometry
        double barbAngle = Math.atan(arrowTailWidth / arrowWidth);
        double halfLineLength = Math.sqrt(arrowWidth*arrowWidth + (arrowPointWidth * arrowTailWidth) / 2.0f) - 5;

        // Compute arrow body corners
        float dx = x2 - x1;
        float dy = y2 - y1;
        double[] arrowVecLeft = computeVector(dx, dy, barbAngle, true, halfLineLength);
        double[] arrowVecRight = computeVector(dx, dy, -barbAngle, true, halfLineLength);

        double tailEndX = x2;
        double tailEndY = y2;

        // Draw the arrow body
        float arrowBodyStartX = x1;
        float arrowBodyStartY = y1;
        Path path = new Path();
        path.moveTo(arrowBodyStartX, arrowBodyStartY);
        path.lineTo((float)(tailEndX - arrowVecLeft[0]), (float)(tailEndY - arrowVecLeft[1]));
        path.lineTo((float)(tailEndX - arrowVecRight[0]), (float)(tailEndY - arrowVecRight[1]));
        path.close();
        // Whether body and head are filled or outlined depends on the style already set on the
        // paint.
        canvas.drawPath(path, paint);

        // Draw arrowhead
        double barbAngle2 = Math.atan(arrowPointWidth / arrowWidth);
        double halfLineLength2 = Math.sqrt(arrowWidth * arrowWidth + arrowPointWidth * arrowPointWidth);
        arrowVecLeft = computeVector(dx, dy, barbAngle2, true, halfLineLength2);
        arrowVecRight = computeVector(dx, dy, -barbAngle2, true, halfLineLength2);

        float arrowBaseLeftX = (float)(tailEndX - arrowVecLeft[0]);
        float arrowBaseLeftY = (float)(tailEndY - arrowVecLeft[1]);
        float arrowBaseRightX = (float)(tailEndX - arrowVecRight[0]);
        float arrowBaseRightY = (float)(tailEndY - arrowVecRight[1]);
        path = new Path();
        path.moveTo(x2, y2);
        path.lineTo(arrowBaseLeftX, arrowBaseLeftY);
        path.lineTo(arrowBaseRightX, arrowBaseRightY);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Wrapper to draw a circle on canvas.
     */
    public static void drawCircle(Canvas canvas, float cx, float cy, float radius, Paint paint) {
        canvas.drawCircle(cx, cy, radius, paint);
    }

    /**
     * Wrapper to draw a line on canvas.
     */
    public static void drawLine(Canvas canvas, float x1, float y1, float x2, float y2, Paint paint) {
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    /**
     * Draws a rectangle on canvas, handling inverted coordinates automatically.
     */
    public static void drawRect(Canvas canvas, float x1, float y1, float x2, float y2, Paint paint) {
        // Orders the corners so left <= right and top <= bottom whichever diagonal the caller
        // passes. Equal coordinates take the else branches.
        if (x1 < x2){
            if (y1 < y2) {
                canvas.drawRect(x1, y1, x2, y2, paint);
            } else {
                canvas.drawRect(x1, y2, x2, y1, paint);
            }
        } else {
            if (y1 < y2) {
                canvas.drawRect(x2, y1, x1, y2, paint);
            } else {
                canvas.drawRect(x2, y2, x1, y1, paint);
            }
        }
    }

    // ----------------------------------------
    // Geometry and transformations
    // ----------------------------------------

    /**
     * Computes a vector components based on angle, optional normalization, and magnitude.
     *
     * @param dx X component
     * @param dy Y component
     * @param angle Rotation angle in radians
     * @param normalised Whether to normalize and scale the result
     * @param lineLength Desired magnitude if normalized
     * @return double array {x, y} representing resulting vector
     */
    public static double[] computeVector(float dx, float dy, double angle, boolean normalised, double lineLength) {
        // Rotates (dx, dy) by angle in radians. With normalised set, the result has length
        // lineLength. A zero-length input then divides 0 by 0 and yields NaN.
        double xNew = dx * Math.cos(angle) - dy * Math.sin(angle);
        double yNew = dx * Math.sin(angle) + dy * Math.cos(angle);
        if (normalised) {
            double xNewNorm = xNew;
            double yNewNorm = yNew;
            double length = Math.sqrt(xNewNorm * xNewNorm + yNewNorm * yNewNorm);
            xNewNorm /= length;
            yNewNorm /= length;
            xNew = xNewNorm * lineLength;
            yNew = yNewNorm * lineLength;
        }
        double[] result = new double[2];
        result[0] = xNew;
        result[1] = yNew;
        return result;
    }

    /**
     * Rotates a point around a pivot with optional offset adjustments.
     *
     * @param rotation Target rotation in degrees
     * @param oldRotation Original rotation in degrees
     * @param x X coordinate to rotate
     * @param y Y coordinate to rotate
     * @param pivotX X of pivot
     * @param pivotY Y of pivot
     * @return float array {newX, newY}
     */
    public static float[] rotatePoint(int rotation, int oldRotation, float x, float y, float pivotX, float pivotY) {
        int deltaDegree = rotation - oldRotation;
        if (deltaDegree != 0) {
            // Undoes rotatePointWithOffset called with the same rotation arguments. It removes the
            // (t, -t) shift first, then rotates by -delta. BaseShape.updateOrigin relies on this
            // pairing.
            if (oldRotation == 270 || oldRotation == 90) {
                float tmp = pivotX;
                pivotX = pivotY;
                pivotY = tmp;
            }
            float tmp;
            if (Math.abs(deltaDegree) == 270 || Math.abs(deltaDegree) == 90) {
                tmp = pivotY - pivotX;
                x -= tmp;
                // Subtracting -tmp adds tmp, so the shift removed is (tmp, -tmp).
                y -= -tmp;
            }
            return rotatePointAbout(-deltaDegree, x, y, pivotX, pivotY);
        }
        return new float[]{x, y};
    }

    /**
     * Rotates a point around an arbitrary pivot.
     */
    public static float[] rotatePointAbout(int deltaDegree, float x, float y, float pivotX, float pivotY) {
        float[] result = new float[2];
        // Degrees become radians, then are narrowed to float before cos/sin, so results are
        // approximate. On a y-down canvas a positive angle turns clockwise. Example: 90 about
        // (0,0) maps (10,0) to about (0,10).
        result[0] = (float)((x - pivotX) * Math.cos((float)(deltaDegree * Math.PI / 180)) - (y - pivotY) * Math.sin((float)(deltaDegree * Math.PI / 180)) + pivotX);
        result[1] = (float)((x - pivotX) * Math.sin((float)(deltaDegree * Math.PI / 180)) + (y - pivotY) * Math.cos((float)(deltaDegree * Math.PI / 180)) + pivotY);
        return result;
    }

    /**
     * Rotates a point around a pivot with optional offset adjustments,
     * applying swaps for 90/270 rotation.
     */
    public static float[] rotatePointWithOffset(int rotation, int oldRotation, float x, float y, float pivotX, float pivotY) {
        float tmp;
        int deltaDegree = rotation - oldRotation;
        if (deltaDegree != 0) {
            if (oldRotation == 270 || oldRotation == 90) {
                tmp = pivotX;
                pivotX = pivotY;
                pivotY = tmp;
            }
            float[] result = rotatePointAbout(deltaDegree, x, y, pivotX, pivotY);
            // For 90 and 270 deltas the result is shifted by (t, -t), where t = pivotY - pivotX
            // after any swap. Pivot (100,200), old 0, new 90: the pivot itself maps to (200,100),
            // its swapped coordinates.
            if (Math.abs(deltaDegree) == 270 || Math.abs(deltaDegree) == 90) {
                result[0] += pivotY - pivotX;
                result[1] += -(pivotY - pivotX);
            }
            return result;
        }
        return new float[]{x, y};
    }

    /**
     * Sets the global scale factor for drawing utilities.
     */
    public static void setScale(float s) {
        // Global and static. BaseShape.isNearRightEdge reads it to size its edge zone.
        scale = s;
    }
}
