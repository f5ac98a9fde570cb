/*
 * Detects a shake from the accelerometer, vibrates for 150 ms and notifies a listener at most once
 * per registration. It is active only when AppConfig.IS_SUPPORT_WALLET is set; otherwise the
 * constructor leaves the sensor objects null, and register and unregister return early. register
 * resets the one-shot flag, so it must be called again before another shake can be reported.
 */
package com.talnetec.ixvaren.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.talnetec.ixvaren.AppConfig;

/**
 * 摇一摇工具类
 */
public class ShakeHelper {
    private SensorManager sensorManager;
    private Vibrator vibrator;
    private Sensor sensor;
    private SensorEventListener sensorEventListener;

    // 监听间隔时间，单位：毫秒
    private static final int UPTATE_INTERVAL_TIME = 50;

    /**
     * Threshold for the scaled speed computed in onSensorChanged: the size of the change in the
     * three axis readings, divided by the elapsed milliseconds and multiplied by 100.
     */
    private static final int SPEED_SHRESHOLD = 100;
    /**
     * Time of the last accepted event. Its starting value of zero makes the first event's interval
     * the whole current time, so that event's speed is near zero and cannot trigger.
     */
    private long lastUpdateTime;
    /**
     * Set by the first detected shake; later shakes are ignored until register clears it.
     */
    private boolean shaked = false;
    /**
     * Readings from the last accepted event, starting at zero.
     */
    private float lastX;
    private float lastY;
    private float lastZ;

    public ShakeHelper(final Activity activity) {
        if (!AppConfig.IS_SUPPORT_WALLET) {
            return;
        }

        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        sensorEventListener = new SensorEventListener() {

            @Override
            public void onSensorChanged(SensorEvent event) {
                long currentUpdateTime = System.currentTimeMillis();
                long timeInterval = currentUpdateTime - lastUpdateTime;

                // 如果距离上次更新不足指定间隔，则不进行动作
                if (timeInterval < UPTATE_INTERVAL_TIME) {
                    return;
                }

                // Events arriving within 50 ms of the last accepted one are dropped above without
                // updating the stored reading, so each delta spans at least 50 ms.
                lastUpdateTime = currentUpdateTime;

                float[] values = event.values;

                float x = values[0];
                float y = values[1];
                float z = values[2];

                float deltaX = x - lastX;
                float deltaY = y - lastY;
                float deltaZ = z - lastZ;

                lastX = x;
                lastY = y;
                lastZ = z;

                double totalDelta = Math.sqrt(deltaX * deltaX
                        + deltaY * deltaY + deltaZ * deltaZ);
                // Example: a change of 6 over 60 ms gives 6 / 60 * 100 = 10, far below the 100
                // threshold. Within 50 ms, reaching 100 takes a change of at least 50.
                double speed = totalDelta / timeInterval * 100;

                if (speed >= SPEED_SHRESHOLD && !shaked) {
                    vibrator.vibrate(150);
                    shaked = true;

                    if (onShakeListener != null) {
                        onShakeListener.onShake();
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {


            }

        };
    }

    public void register() {
        if (!AppConfig.IS_SUPPORT_WALLET) {
            return;
        }

        if (sensorManager != null) {
            // The default accelerometer is looked up on each register. On a device without one, no
            // listener is added, but the flag below is still reset.
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (sensor != null) {
            // The game rate can deliver events faster than the 50 ms gate, which then thins them
            // out.
            sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_GAME);
        }

        shaked = false;
    }

    public void unregister() {
        if (!AppConfig.IS_SUPPORT_WALLET) {
            return;
        }

        if (sensorManager != null) {
            // Removes the listener from every sensor it was registered for.
            sensorManager.unregisterListener(sensorEventListener);
        }
    }

    private OnShakeLinstener onShakeListener;

    /**
     * Can be set before or after register; it is read on each qualifying event.
     */
    public void setOnShakeListener(OnShakeLinstener onShakeListener) {
        this.onShakeListener = onShakeListener;
    }

    public interface OnShakeLinstener {
        void onShake();
    }
}
