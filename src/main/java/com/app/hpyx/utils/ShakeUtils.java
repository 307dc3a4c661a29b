/*
 * Turns accelerometer readings into shake events. The owner registers by calling onResume and
 * unregisters by calling onPause. A reading with any axis beyond the threshold fires the listener,
 * at most once per interval. lastShakeTime is the only state kept between readings.
 */
package com.app.hpyx.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇工具类：监听加速度传感器，在 onResume 中注册、onPause 中注销
 */
public class ShakeUtils implements SensorEventListener {

    /**
     * Acceleration (m/s²) on any axis that counts as a shake, and the least time (ms) between two
     * shakes.
     */
    private static final float SHAKE_THRESHOLD = 17f;
    private static final long SHAKE_INTERVAL = 1500;

    private SensorManager mSensorManager;
    private OnShakeListener mOnShakeListener;
    /**
     * Starts at 0, so the first shake after construction always passes the interval check.
     */
    private long lastShakeTime = 0;

    public ShakeUtils(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnShakeListener(OnShakeListener onShakeListener) {
        mOnShakeListener = onShakeListener;
    }

    /**
     * Registered without a Handler, so events (and onShake) arrive on the main thread.
     */
    public void onResume() {
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void onPause() {
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float[] values = event.values;
        // Gravity alone gives about 9.8 on the axis facing down, which stays below 17, so a phone
        // at rest does not fire. A reading of (3, 18, 9) passes on the y axis.
        if (Math.abs(values[0]) > SHAKE_THRESHOLD || Math.abs(values[1]) > SHAKE_THRESHOLD
                || Math.abs(values[2]) > SHAKE_THRESHOLD) {
            long now = System.currentTimeMillis();
            // Once a shake is accepted at time t, readings up to t+1499 ms are dropped without
            // moving lastShakeTime, and one at t+1500 fires again.
            if (now - lastShakeTime >= SHAKE_INTERVAL) {
                lastShakeTime = now;
                // lastShakeTime moves forward even when no listener is set.
                if (mOnShakeListener != null) {
                    mOnShakeListener.onShake();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void onShake();
    }
}
