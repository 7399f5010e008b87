/*
 * Forwards device orientation changes to one callback, throttled so that events closer than 300 ms
 * to the last accepted event are dropped.
 */
package app.video.slide;

import android.content.Context;
import android.view.OrientationEventListener;

public class OrientationSensor extends OrientationEventListener {

    public OrientationCallback listener;

    public long lastEventTime;

    public OrientationSensor(Context context) {
        super(context);
    }

    public void setOnOrientationChangedListener(OrientationCallback listener) {
        this.listener = listener;
    }
    @Override
    public void onOrientationChanged(int orientation) {
        long now = System.currentTimeMillis();
        // ignore events arriving less than 300 ms after the last one
        if (now - lastEventTime < 300) return;

        if (listener != null) {
            listener.onRotate(orientation);
        }
        // The timestamp is updated even when no listener is set, so the throttle keeps running
        // either way.
        lastEventTime = now;
    }

    public interface OrientationCallback {
        void onRotate(int orientation);
    }
}
