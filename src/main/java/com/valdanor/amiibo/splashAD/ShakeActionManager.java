/*
 * Detects shakes from the accelerometer and calls a ShakeListener when the change between
 * readings, scaled to a per-second rate, reaches a threshold. The constructor looks up the sensor
 * and builds the event listener once. startListening and stopListening register and unregister
 * that listener, and a registered flag makes repeated calls do nothing. Samples closer than 100 ms
 * apart are dropped, and each accepted sample becomes the baseline for the next one.
 */
package com.valdanor.amiibo.splashAD;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.annotation.Nullable;

import com.valdanor.animation.Logger;

public class ShakeActionManager {

    @Nullable
    private SensorManager sensorManager;
    @Nullable
    private Sensor sensor;
    @Nullable
    private SensorEventListener sensorListener;
    private double threshold;
    @Nullable
    private ShakeListener listener;
    /**
     * Holds the result of registerListener, so a failed registration stays false and
     * startListening can try again.
     */
    private boolean registered = false;

    /**
     * 加速度传感器 初始化
     */
    public ShakeActionManager(@Nullable Context context,@Nullable ShakeListener listener,double threshold){
        this.threshold = threshold;
        this.listener = listener;
        initSensor(context);
    }

    private void initSensor(@Nullable Context context){
        // Without a context, the manager, sensor and listener all stay null: isAvailable returns
        // false and start and stop do nothing.
        if(context==null){
            return;
        }
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // When there is no accelerometer the sensor stays null but the listener is still built,
        // and startListening then skips registration because it needs a sensor.
        if (sensorManager != null &&sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }else{
            Logger.logError("ShakeActionManager","init sensor failed.");
        }
        sensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                try {
                    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                        long currentTime = System.currentTimeMillis();

                        /**
                         * 每隔100毫秒获取一次传感器数据.
                         */
                        long timeElapsed = currentTime - lastShakeTime;
                        // lastShakeTime starts at 0, so the first event passes this check with a
                        // very large elapsed time.
                        if (100 > timeElapsed) {
                            return;
                        }
                        lastShakeTime = currentTime;

                        float[] deltaValue = event.values;
                        // The first accepted sample becomes its own baseline, so its deltas and
                        // acceleration are 0. It fires only if the threshold is 0 or less.
                        if (!hasBaseline) {
                            // save base data
                            lastX = deltaValue[SensorManager.DATA_X];
                            lastY = deltaValue[SensorManager.DATA_Y];
                            lastZ = deltaValue[SensorManager.DATA_Z];
                            hasBaseline = true;
                        }

                        float x = deltaValue[SensorManager.DATA_X];
                        float y = deltaValue[SensorManager.DATA_Y];
                        float z = deltaValue[SensorManager.DATA_Z];

                        // save the deviation
                        float deltaX = x - lastX;
                        float deltaY = y - lastY;
                        float deltaZ = z - lastZ;


                        // update base data
                        lastX = x;
                        lastY = y;
                        lastZ = z;

                        double acceleration = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
                        // Example: a change of 3, 4, 0 over 200 ms has magnitude 5, and 5 / 200 *
                        // 1000 = 25, which fires for any threshold up to 25.
                        if ((acceleration / timeElapsed) * 1000 >= threshold) {
                            if (listener != null) {
                                listener.onShake();
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception drops only this event, and the fields keep whatever was written
                    // before it.
                    e.printStackTrace();//for safe.
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
    }
    private long lastShakeTime;
    private boolean hasBaseline;

    private float lastX;
    private float lastY;
    private float lastZ;

    public double getThreshold() {
        return threshold;
    }

    public interface ShakeListener {
        void onShake();
    }

    public boolean isAvailable() {
        return sensor != null && sensorManager != null;
    }

    public void startListening() {
        if (sensorManager != null && sensor != null && sensorListener != null && !registered) {
            // SENSOR_DELAY_UI is the delivery rate asked of the system, and the 100 ms check thins
            // the events further.
            registered = sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stopListening() {
        if (sensorManager != null && sensor != null && sensorListener != null && registered) {
            sensorManager.unregisterListener(sensorListener, sensor);
            registered = false;
        }
    }
}
