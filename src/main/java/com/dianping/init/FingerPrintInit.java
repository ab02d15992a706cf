/*
 * Sets up the device fingerprint service during init. It gathers up to five accelerometer samples
 * while an activity is resumed, and builds a FingerprintManager whose provider answers identity,
 * push, channel, location, time and sensor queries. One sample list is shared by the sensor
 * listener, the lifecycle callbacks and the provider, so the provider sees samples as they arrive.
 * The lifecycle callbacks also record the most recently resumed activity on the application.
 */
package com.dianping.init;

import android.app.Activity;
import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.dianping.app.DPApplication;
import com.dianping.app.Environment;
import com.dianping.base.app.MerApplication;
import com.dianping.base.app.NovaApplication;
import com.dianping.base.push.pushservice.Push;
import com.dianping.init.base.AbstractSdkInit;
import com.meituan.android.common.fingerprint.FingerprintManager;
import com.meituan.android.common.fingerprint.info.AccelerometerInfo;
import com.meituan.android.common.fingerprint.info.LocationInfo;
import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;
import com.meituan.android.paladin.b;
import com.meituan.android.time.SntpClock;
import com.meituan.uuid.GetUUID;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * desc: 设备指纹服务初始化
 */
@Deprecated
public class FingerPrintInit extends AbstractSdkInit {

    static {
        b.a("2d98ad1ff8561493bd9a786a6660633b");
    }

    @Override
    public void init(Application application) {
        super.init(application);

        // The cast requires the Application passed in to be a MerApplication; any other type
        // throws ClassCastException here.
        final MerApplication app = (MerApplication) application;
        // Filled by sensor callbacks and handed out directly by getAccelerometerInfoList. Its size
        // is what the lifecycle callbacks check to decide whether sampling continues.
        final List<AccelerometerInfo> accelerometerInfos = new ArrayList<>();
        final SensorManager sensorManager = (SensorManager) app.getSystemService(app.SENSOR_SERVICE);
        final SensorEventListener sensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // values[0], values[1] and values[2] are the x, y and z acceleration reported by
                // the accelerometer.
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                accelerometerInfos.add(new AccelerometerInfo(x, y, z));
                // After the fifth sample the listener removes itself. Because later resumes see a
                // size of five or more, they never register it again.
                if (accelerometerInfos.size() >= 5) {
                    sensorManager.unregisterListener(this);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Sampling restarts only while fewer than five samples exist. Leaving and
                // reopening activities therefore continues the same count rather than restarting
                // it.
                if (accelerometerInfos.size() < 5) {
                    sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), sensorManager.SENSOR_DELAY_NORMAL);
                }
                // A weak reference lets the activity be collected after it is destroyed, even
                // though the application keeps this field.
                app.currentAct = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Pausing stops the sensor so it does not keep running between activities. Once
                // five samples exist, the listener has already unregistered itself.
                if (accelerometerInfos.size() < 5) {
                    sensorManager.unregisterListener(sensorEventListener);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

        // The manager is stored on the application; it calls each provider method when it needs
        // that value.
        app.fingerprintManager = new FingerprintManager(app, new FingerprintInfoProvider() {
            @Override
            public String key() {
                return "YOUR_FINGERPRINT_KEY";
            }

            @Override
            public String getUUID() {
                // Reads only the locally cached UUID and does not trigger a fresh lookup.
                return GetUUID.getInstance().loadUUIDFromLocalCacheInstant(app);
            }

            @Override
            public String business() {
                return "DP";
            }

            @Override
            public String getMagicNumber() {
                return "638338133";
            }

            @Override
            public String dpid() {
                return "DP";
            }

            @Override
            public String source() {
                return "DP";
            }

            @Override
            public String getPushToken() {
                return Push.getToken(NovaApplication.instance());
            }

            @Override
            public String getChannel() {
                return Environment.source();
            }

            @Override
            public LocationInfo getCachedLocation() {
                // Returns null when no location is known, or when reading Lat or Lng throws.
                if (DPApplication.instance().locationService().hasLocation()) {
                    try {
                        return new LocationInfo(DPApplication.instance().locationService().location().getDouble("Lat"),
                                DPApplication.instance().locationService().location().getDouble("Lng"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }}
                else {
                    return null;
                }
            }

            @Override
            public long serverCurrentTimeMillions() {
                // Uses SNTP-corrected time rather than the device clock.
                return SntpClock.currentTimeMillis();
            }

            @Override
            public List<AccelerometerInfo> getAccelerometerInfoList() {
                // Returns the live shared list, so it may hold fewer than five entries while
                // sampling is still under way.
                return accelerometerInfos;
            }
        });
    }

    @Override
    public String tag() {
        return "FingerPrintInit";
    }
}
