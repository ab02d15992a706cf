package com.meituan.android.common.dfingerprint.collection.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The ambient light the device last measured: one reading is taken on request and the listener
 * is removed as soon as it arrives.
 */
public class SensorUtil {
    private static volatile SensorUtil sInstance;
    private final Context mContext;
    private volatile float mLight = -1;

    private SensorUtil(Context context) {
        mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static SensorUtil getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SensorUtil.class) {
                if (sInstance == null) {
                    sInstance = new SensorUtil(context);
                }
            }
        }
        return sInstance;
    }

    /** Asks the light sensor for one reading (nothing happens on a device without one). */
    public void updateLightSensorInfo() {
        final SensorManager manager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor light = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (light == null) {
            return;
        }
        manager.registerListener(new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                mLight = event.values[0];
                manager.unregisterListener(this);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        }, light, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /** The last reading in lux, -1 before any. */
    public float getLight() {
        return mLight;
    }
}
