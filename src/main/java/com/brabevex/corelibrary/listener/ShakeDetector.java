/*
 * Turns raw accelerometer events into onShake calls by counting strong readings over time. Each
 * reading is converted to g and checked against the threshold. It is then timed in milliseconds
 * from the event timestamp. The fields hits, firstHitTime and lastShakeTime carry the count from
 * one event to the next.
 */
package com.brabevex.corelibrary.listener;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener: a shake is SHAKE_COUNT readings above SHAKE_THRESHOLD_GRAVITY g within
 * SHAKE_WINDOW_MS; after a shake, readings are ignored for SHAKE_GAP_MS.
 */
public class ShakeDetector implements SensorEventListener {

    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
    private static final int SHAKE_COUNT = 3;
    private static final long SHAKE_WINDOW_MS = 1000;
    private static final long SHAKE_GAP_MS = 2000;

    public interface OnShakeListener {
        void onShake();
    }

    private final OnShakeListener listener;
    private long firstHitTime;
    /**
     * Starts one gap in the past so the first shake is never blocked: with now = 0, 0 - (-2000) =
     * 2000 is not below 2000.
     */
    private long lastShakeTime = -SHAKE_GAP_MS;
    private int hits;

    public ShakeDetector(OnShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Dividing each axis by Earth's gravity makes a device at rest read about 1 g in total.
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // For example, readings of 2 g, 2 g and 1 g give sqrt(9) = 3 g, which is above 2.7 and
        // counts as a hit.
        if (Math.sqrt(gX * gX + gY * gY + gZ * gZ) <= SHAKE_THRESHOLD_GRAVITY) {
            return;
        }
        // SensorEvent.timestamp is in nanoseconds; dividing by 1,000,000 gives milliseconds to
        // compare with the constants.
        long now = event.timestamp / 1000000L;
        if (now - lastShakeTime < SHAKE_GAP_MS) {
            return;
        }
        // Opens a new window on the first hit, or when the current window opened more than 1000 ms
        // ago. Hits at 0, 400 and 900 ms make a shake, but a third hit at 1100 ms restarts the
        // count at 1.
        if (hits == 0 || now - firstHitTime > SHAKE_WINDOW_MS) {
            firstHitTime = now;
            hits = 0;
        }
        // Reaching the count resets it and records the time, so the gap check above ignores the
        // next 2000 ms.
        if (++hits >= SHAKE_COUNT) {
            hits = 0;
            lastShakeTime = now;
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
