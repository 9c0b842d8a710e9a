/*
 * Detects a shake gesture from the accelerometer and reports it through a callback.
 * registerSensorCallback installs a listener that takes at most one sample per 100 ms. For each
 * sample it compares the change in the sum of the three axes with the elapsed time, and counts the
 * samples that exceed the threshold. A group of four such hits that began less than 1.5 seconds
 * earlier fires onSensorEventValid. The last reading, sample time and hit count sit in fields
 * shared across events, and unregisterSensorCallback removes the listener stored by the latest
 * registration.
 */
package com.obtarel.lcx.sdk.internal.core.extras.debugtool.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.obtarel.lcx.sdk.common.LCXLog;

public class SensorHandler {

    private final Activity activity;

    /**
     * Compared with the scaled speed from onSensorChanged, which is the axis-sum change per
     * millisecond times 10000, so a change of more than 6 over 100 ms is needed to count as a hit.
     */
    private static final int SHAKE_THRESHOLD = 600;

    /**
     * Starts at 0, so the first sample's diffTime is the whole epoch time in milliseconds and its
     * speed is near zero, which keeps it from counting as a hit.
     */
    private long lastUpdate = 0;
    private float lastX;
    private float lastY;
    private float lastZ;

    private SensorEventListener listener;

    /**
     * Time of the first hit in the current group, and the number of hits in that group so far.
     */
    private long time;
    private int count;

    SensorHandler(Activity activity) {
        this.activity = activity;
    }

    interface SensorCallback {
        void onSensorEventValid();
    }

    void registerSensorCallback(SensorCallback callback) {
        LCXLog.d("register sensor callback");
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return;
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Resetting here keeps a partial group from an earlier registration from carrying over.
        count = 0;

        listener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    // get x,y,z values.
                    float x = event.values[0];
                    float y = event.values[1];
                    float z = event.values[2];

                    long curTime = System.currentTimeMillis();
                    // update the info every 100ms.
                    if ((curTime - lastUpdate) > 100) {
                        long diffTime = (curTime - lastUpdate);
                        lastUpdate = curTime;

                        // Example: the axis sum goes from 9.8 to 17.0 over 120 ms, giving 7.2 /
                        // 120 * 10000 = 600, which is not above 600 and so is no hit; 7.3 gives
                        // about 608, which is a hit.
                        float speed = Math.abs(x + y + z - lastX - lastY - lastZ) / diffTime * 10000;

                        if (speed > SHAKE_THRESHOLD) {
                            LCXLog.d("current speed: " + speed);
                            if (count == 0) {
                                time = curTime;
                            }
                            count++;
                            // After the fourth hit the count resets whether or not the group was
                            // fast enough, so a slow group is dropped and counting starts again at
                            // the next hit.
                            if (count > 3) {
                                LCXLog.d("hit the speed 4 times");
                                count = 0;
                                if (curTime - time < 1500) {
                                    LCXLog.d("in less than 1.5 seconds");
                                    if (callback != null) {
                                        callback.onSensorEventValid();
                                    }
                                }
                            }
                        }

                        // The last reading is stored only for sampled events, so the next delta
                        // covers the same interval as diffTime.
                        lastX = x;
                        lastY = y;
                        lastZ = z;
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
                // Do nothing.
            }
        };
        sensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    void unregisterSensorCallback() {
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null && listener != null) {
            sensorManager.unregisterListener(listener);
        }
    }
}
