/*
 * Listens to the default accelerometer of an activity's SensorManager and forwards each reading's
 * x, y and z to BehaviorCollector.addAcceleration. startListening looks up the sensor service and
 * the accelerometer and quietly stops if either is unavailable. stopListening unregisters the
 * listener and drops the manager. ActivityTracker creates these helpers and pairs the two calls.
 */
package com.meituan.android.yoda.model.behavior.tool;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.model.behavior.collection.BehaviorCollector;

class SensorHelper {
    private SensorManager sensorManager;
    private Sensor accelerometer;
    String activityName;

    private SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Events from other sensors or with fewer than three values are dropped, which keeps
            // the indexes 0 to 2 in range.
            if (event == null || event.sensor == null || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER || event.values == null || event.values.length < 3) {
                return;
            }
            BehaviorCollector.getInstance().addAcceleration(event.values[0], event.values[1], event.values[2]);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    static {
        PaladinResources.register("d7cb556ac563ee52bed5da7fd466e66e");
    }

    void startListening(Activity activity) {
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return;
        }

        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            return;
        }

        // SENSOR_DELAY_NORMAL is the slowest standard rate, which limits how often addAcceleration
        // is called.
        sensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    void stopListening() {
        if (sensorManager == null) {
            return;
        }

        if (accelerometer != null) {
            sensorManager.unregisterListener(listener, accelerometer);
        }
        // With the manager null, a second stopListening returns at once instead of unregistering
        // again.
        sensorManager = null;
    }
}
