/*
 * Each accelerometer sample updates the above flag and lastStepTime, so one instance must receive
 * the samples in order. The count itself lives in the static stepCount, so every instance adds to
 * the same daily total.
 */
package com.lorletor.user.step;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * 没有计步传感器时用加速度传感器计步：合加速度从低于阈值升到阈值以上记一步，两步至少相隔 250ms
 */
public class StepCounter implements SensorEventListener {
    // 当天步数
    public static int stepCount = 0;

    /**
     * In m/s²; Android accelerometer values include gravity, so a phone at rest reads about 9.8. A
     * step has to add roughly 1.7 on top of that.
     */
    private static final float THRESHOLD = 11.5f;
    private static final long MIN_INTERVAL = 250;

    private boolean above = false;
    private long lastStepTime = 0;

    public StepCounter(Context context) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events with a null sensor are still processed; only events from a known
        // non-accelerometer sensor are dropped.
        if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double magnitude = Math.sqrt(x * x + y * y + z * z);
        if (magnitude > THRESHOLD) {
            long now = System.currentTimeMillis();
            // Example: magnitudes 10, 12, 13, 10 and then 12 again 100 ms after the first 12 count
            // one step. The first 12 crosses the threshold and counts. 13 is still above. 10
            // resets above. The second 12 crosses again but is within 250 ms, so it only sets
            // above.
            if (!above && now - lastStepTime >= MIN_INTERVAL) {
                stepCount++;
                lastStepTime = now;
            }
            above = true;
        } else {
            above = false;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
