/*
 * Listens to the proximity sensor only while the screen is in the foreground: it registers in
 * onResume and unregisters in onPause. Each reading switches the shared audio player's stream.
 * Devices without the sensor skip registration, and the screen behaves like a plain header screen.
 */
package com.talnetec.ixvaren.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;

import com.talnetec.ixvaren.util.audio.ZYAudioPlayer;

/**
 * 播放语音的带标题栏界面：贴近耳朵（距离传感器）时语音改由听筒播放，离开时恢复扬声器。
 */
public class BaseSensorHeaderActivity extends BaseHeaderActivity implements SensorEventListener {

    private SensorManager sensorManager;
    private Sensor proximity;

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximity = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (proximity != null) {
            sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (proximity != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A reading below the sensor's maximum range counts as near. For example, with a maximum
        // of 5, a reading of 0 is near (voice call stream) and 5 is far (music stream).
        boolean near = event.values[0] < proximity.getMaximumRange();
        ZYAudioPlayer.setStreamType(near ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
