/*
 * Tracks whether the device is being held still, using the accelerometer. onResume fetches the
 * sensor once and registers this listener, and onPause unregisters it. Each reading updates a
 * low-pass gravity estimate and subtracts it to get linear acceleration. isStable then flips
 * between two thresholds so it does not flicker around a single cutoff, and isDeviceStable returns
 * the latest flag.
 */
package com.dianping.barcode;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class AccelerometerSensor implements SensorEventListener {
    private static final String TAG = "AccelerometerSensor";
    private SensorManager mSensorManager;
    private Sensor mSensor;
    /**
     * initSensor looks up the sensor only once; onPause needs a prior onResume, since
     * mSensorManager stays null until then.
     */
    private boolean sensorInited = false;
    private float[] gravity = new float[3];
    private float[] linear_acceleration = new float[3];
    /**
     * Starts false, so the device counts as moving until a reading below 0.18 arrives.
     */
    private boolean isStable = false;

    private Context mContext;
    public AccelerometerSensor(Context context){
        // The application context is kept so this listener holds no reference to a shorter-lived
        // context.
        mContext = context.getApplicationContext();
    }

    public void onResume() {
        initSensor();
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void onPause() {
        mSensorManager.unregisterListener(this, mSensor);
    }

    private synchronized void initSensor(){
        if(!sensorInited){
            mSensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorInited = true;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event){
        if(event.sensor.getType() != Sensor.TYPE_ACCELEROMETER){
            return ;
        }

        final float alpha = 0.6f;
        // Exponential low-pass where each reading contributes 40%. For example, with gravity at 0
        // and a steady 9.8, the estimate is 3.92 after one event and 6.27 after two, so early
        // readings show large linear acceleration until it settles.
        gravity[0] = alpha * gravity[0] + (1 - alpha) * event.values[0];
        gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1];
        gravity[2] = alpha * gravity[2] + (1 - alpha) * event.values[2];

        linear_acceleration[0] = event.values[0] - gravity[0];
        linear_acceleration[1] = event.values[1] - gravity[1];
        linear_acceleration[2] = event.values[2] - gravity[2];

        float curDiff = getAccelerometerDiff();

        final float HIGH_THRESHOLD = 0.25f;
        final float LOW_THRESHOLD = 0.18f;
        // Hysteresis: stable to moving needs a magnitude above 0.25, moving to stable needs one
        // below 0.18, and values in between keep the current state.
        if(isStable && curDiff > HIGH_THRESHOLD){
            Log.d(TAG, "isStable: true -> false");
            isStable = false;
        } else if(!isStable && curDiff < LOW_THRESHOLD) {
            Log.d(TAG, "isStable: false -> true");
            isStable = true;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy){

    }

    /**
     * Euclidean magnitude of the linear acceleration; for example (0.1, 0.2, 0.2) gives sqrt(0.09)
     * = 0.3.
     */
    public synchronized float getAccelerometerDiff(){
        return (float)Math.sqrt(linear_acceleration[0] * linear_acceleration[0]
                + linear_acceleration[1] * linear_acceleration[1] + linear_acceleration[2] * linear_acceleration[2]);
    }

    public boolean isDeviceStable(){
        return isStable;
    }
}
