/*
 * Turns a MotionEvent into pan, pinch and rotate deltas relative to where the current gesture
 * started, and flags quick taps. Each event gets a new GestureTracker, but the starting snapshot
 * (TouchSession) and the tap timing live in static fields, so consecutive trackers share them. A
 * snapshot is taken on ACTION_DOWN or whenever the pointer count changes, and computeTransform
 * compares a fresh snapshot of the current event with it. An optional anchor, set with setAnchor
 * after construction, takes the place of a second finger so one finger can scale and rotate around
 * it.
 */
package app.editor.widget;

import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to calculate transformation for two touch points.
 */
public class GestureTracker {

    /**
     * Shared by all instances: set on ACTION_UP less than 200 ms after the last down, and cleared
     * again on the next down.
     */
    public static boolean tapDetected;
    public static long lastDownTime;
    //第一次用手指按在屏幕上时候的时间戳
    @Nullable
    public static TouchSession activeTouchSession;
    public static float downX;
    public static float downY;
    //MotionEvent.ACTION_DOWN的第一个点x轴坐标
    //MotionEvent.ACTION_DOWN的第一个点y轴坐标

    public final MotionEvent motionEvent;
    public final float scale;
    public final float offsetX;
    public final float offsetY;
    public boolean pendingReset = false;
    @Nullable
    public Point2 anchorPoint = null;
    public MotionEvent lastEvent;
    //最后的Down点击手势

    public GestureTracker(MotionEvent event, float scale, float offsetX, float offsetY) {
        this.motionEvent = event;
        this.scale = scale;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        switch (getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                resetSession();
                if (lastEvent == null || !lastEvent.equals(event)) {
                    lastEvent = event;
                    lastDownTime = System.currentTimeMillis();
                    downX = getScaledX(0);
                    downY = getScaledY(0);
                    tapDetected = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Any event with more than one pointer zeroes lastDownTime below, so this
                // difference becomes huge and a gesture that went multi-touch is never counted as
                // a tap.
                if (System.currentTimeMillis() - lastDownTime < 200) {
                    // a quick down/up counts as a tap
                    tapDetected = true;
                }
                break;
        }
        if (getPointerCount() != 1) {
            lastDownTime = 0;
        }
        // Spread and center are only comparable between snapshots with the same number of points,
        // so a changed finger count recaptures the start from this event and the transform
        // restarts from zero.
        if (activeTouchSession != null && activeTouchSession.getPointCount() != getPointerCount()) {
            resetSession();
        }
    }

    @NonNull
    public Transform computeTransform() {
        if (activeTouchSession == null) {
            activeTouchSession = new TouchSession(this);
        }
        return activeTouchSession.computeTransform(this);
    }

    public int getActionMasked() {
        // Strips the pointer-index bits from the action so it can be matched against constants
        // such as ACTION_DOWN.
        return motionEvent.getAction() & MotionEvent.ACTION_MASK;
    }

    public int getPointerCount() {
        return motionEvent.getPointerCount();
    }

    /**
     * Maps view pixels into content coordinates by dividing by the zoom and then subtracting the
     * pan; for example, raw x 300 with scale 2 and offsetX 50 gives 100.
     */
    public float getScaledX(int index) {
        return motionEvent.getX(index) / scale - offsetX;
    }

    public float getScaledY(int index) {
        return motionEvent.getY(index) / scale - offsetY;
    }

    public boolean isTapDetected() {
        return tapDetected;
    }

    public boolean hasAnchor() {
        return anchorPoint != null;
    }

    public boolean isPendingReset() {
        return pendingReset;
    }

    /**
     * Snapshots this event as the new gesture start; pendingReset tells setAnchor it must snapshot
     * again once the anchor exists.
     */
    public final void resetSession() {
        activeTouchSession = new TouchSession(this);
        pendingReset = true;
    }

    /**
     * Call this before computeTransform on the same tracker: the constructor's reset ran without
     * an anchor, so rebuilding here puts the anchor into the session.
     */
    public void setAnchor(float x, float y) {
        anchorPoint = new Point2(x, y);
        if (isPendingReset()) {
            resetSession();
        }
    }

    /**
     * Change since the gesture start: spread and rotation as differences, deltaX and deltaY as
     * movement of the center, and scale as current spread divided by starting spread.
     */
    public static class Transform {

        public final float deltaSpread;
        public final float deltaRotation;
        public final float deltaX;
        public final float deltaY;
        public final float scale;

        public Transform(float deltaSpread, float deltaRotation, float deltaX, float deltaY, float scale) {
            this.deltaSpread = deltaSpread;
            this.deltaRotation = deltaRotation;
            this.deltaX = deltaX;
            this.deltaY = deltaY;
            this.scale = scale;
        }
    }

    /**
     * Positions of one moment in content coordinates; an anchor is inserted at index 1, so one
     * finger plus the anchor acts as a two-point pinch.
     */
    public static class TouchSession {

        public final List<Point2> points = new ArrayList<>();
        public final boolean hasAnchor;

        public TouchSession(@NonNull GestureTracker tracker) {
            for (int i = 0; i < tracker.getPointerCount(); i++) {
                Point2 point = points.size() > i ? points.get(i) : null;
                if (point == null) {
                    point = new Point2();
                    points.add(point);
                }
                point.x = tracker.getScaledX(i);
                point.y = tracker.getScaledY(i);
            }
            hasAnchor = tracker.hasAnchor();
            if (hasAnchor) {
                points.add(1, getAnchor(tracker));
            }
        }

        @NonNull
        public Transform computeTransform(@NonNull GestureTracker tracker) {
            TouchSession session = new TouchSession(tracker);
            // For example, a starting spread of 100 and a current spread of 150 give deltaSpread
            // 50 and scale 1.5. Single-pointer sessions both report spread 1, so scale stays 1 and
            // only the center moves.
            float deltaSpread = session.getSpread() - this.getSpread();
            float deltaRotation = session.getRotation() - this.getRotation();
            Point2 p1 = this.getCenter();
            Point2 p2 = session.getCenter();
            return new Transform(deltaSpread, deltaRotation, p2.x - p1.x, p2.y - p1.y, session.getSpread() / this.getSpread());
        }

        public float getRotation() {
            if (points.size() == 2) {
                Point2 p1 = points.get(0);
                Point2 p2 = points.get(1);
                // Angle of the line from the second point to the first, shifted from (-180, 180]
                // into [0, 360); for example, p1 (0,0) and p2 (10,10) give atan2(-10,-10) = -135,
                // returned as 225.
                float degree = (float) Math.toDegrees(Math.atan2(p1.y - p2.y, p1.x - p2.x));
                return degree < 0 ? degree + 360f : degree;
            } else {
                return 0;
            }
        }

        public Point2 getCenter() {
            // Anchored sessions pivot on the anchor itself, so the pan deltas stay zero unless the
            // anchor's coordinates change.
            if (hasAnchor) {
                return points.get(1);
            } else if (points.size() == 2) {
                Point2 p1 = points.get(0);
                Point2 p2 = points.get(1);
                // The center of a RectF built from two corners is their midpoint, whichever corner
                // comes first.
                RectF rect = new RectF(p1.x, p1.y, p2.x, p2.y);
                return new Point2(rect.centerX(), rect.centerY());
            } else {
                Point2 p = points.get(0);
                return new Point2(p.x, p.y);
            }
        }

        public float getSpread() {
            // Floored at 1 so it can serve as the divisor of the scale ratio; any point count
            // other than two also reports 1.
            if (points.size() == 2) {
                Point2 p1 = points.get(0);
                Point2 p2 = points.get(1);
                float spread = (float) Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
                return Math.max(spread, 1);
            } else {
                return 1;
            }
        }

        public int getPointCount() {
            // Anchored sessions report 1 to match the single finger they are built for, so the
            // constructor's pointer-count check does not reset them on every event.
            return hasAnchor ? 1 : points.size();
        }

    }

    public static class Point2 {

        public float x = 0;
        public float y = 0;

        public Point2() {

        }

        public Point2(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    public static Point2 getAnchor(GestureTracker tracker) {
        return tracker.anchorPoint;
    }

}
