/*
 * Keeps one live snapshot of sensor readings, namely altitude from pressure, motion, stationary
 * and step events, and step count, plus a GNSS model value, and hands out copies of it. The
 * constructor sorts present sensors into continuous and one-shot lists and marks absent ones with
 * -1. start registers listeners for both lists, and events from either path go through
 * dealWithSensorEvent into the shared mCurrentSensorData. getCurrentSensorData needs
 * setModuleEnable(true) first; it starts sensors on demand and rearms a timeout job that calls
 * stop when requests cease. Motion, stationary and step flags return to 0 through their own
 * timers.
 */
package com.meituan.android.common.locate.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.meituan.android.common.locate.megrez.library.SensorAPI;
import com.meituan.android.common.locate.megrez.library.gps.algo.GNSSModelApply;
import com.meituan.android.common.locate.reporter.ConfigCenter;
import com.meituan.android.common.locate.util.FakeMainThread;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.TimerJob;
import com.meituan.android.paladin.b;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorInfoProvider implements SensorEventListener {

    private final static String TAG = "SensorInfoProvider ";

    private Handler handler;

    private TriggerEventListener triggerEventListener;

    private Context context;

    /**
     * Sensor types looked up in the constructor; which ones are added depends on the API level.
     */
    private ArrayList<Integer> mSensorNameList = new ArrayList<>();

    /**
     * Sensors with continuous or on-change reporting, registered with registerListener in start.
     */
    private ArrayList<Sensor> mNormalValidSensorList = new ArrayList<>();

    /**
     * One-shot sensors, which can only be armed through requestTriggerSensor and are rearmed after
     * each trigger.
     */
    private ArrayList<Sensor> mOneShotValidSensorList = new ArrayList<>();

    /**
     * Types never registered; their readings stay at the -1 marker.
     */
    private ArrayList<Integer> mDisabledSensorList = new ArrayList<>();

    private SensorManager mSensorManager;

    /**
     * Live snapshot written by sensor callbacks; getCurrentSensorData hands out only clones of it.
     */
    private SensorDataModel mCurrentSensorData = new SensorDataModel();

    private boolean isStarted = false;
    /**
     * Defaults to false, so getCurrentSensorData returns null until setModuleEnable(true) is
     * called.
     */
    private boolean isEnable;

    /**
     * Each getCurrentSensorData call stops and restarts this job, so it fires only after a 15 *
     * 1000 interval with no request. It then stops the sensors and itself so it does not repeat.
     */
    private TimerJob mTimeoutStopJob = new TimerJob().setInterval(15 * 1000).setRunnable(new Runnable() {
        @Override
        public void run() {
            stop();
            mTimeoutStopJob.stop();
        }
    });

    private TimerJob mSensorIsMotionResetTimer;

    private TimerJob mSensorIsStationaryResetTimer;

    private TimerJob mSensorStepDetectResetTimer;

    static {
        b.a("f4c51feae8ea1f01e42cf580cd6bbb50");
    }

    /**
     * Boxed fields are null when no reading has arrived, -1 for a sensor that is absent or
     * disabled, and otherwise hold the latest value. getJsonObj leaves out null fields because
     * putOpt skips null values.
     */
    public static class SensorDataModel implements Cloneable {
        public Float altitude;
        public float[] orientation;
        public Integer isMotion;
        public Integer isStationary;
        public Integer stepCount;
        public Integer isStep;
        public Double modelValue;

        public SensorDataModel() {}

        public SensorDataModel(Float altitude, float[] orientation, Integer isMotion, Integer isStationary,
                Integer stepCount, Integer isStep, Double modelValue) {
            this.altitude = altitude;
            this.orientation = orientation;
            this.isMotion = isMotion;
            this.isStationary = isStationary;
            this.stepCount = stepCount;
            this.isStep = isStep;
            this.modelValue = modelValue;
        }

        public void reset() {
            altitude = null;
            orientation = null;
            isMotion = null;
            isStationary = null;
            stepCount = null;
            isStep = null;
            modelValue = null;
        }

        public JSONObject getJsonObj() {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.putOpt("altitude", altitude);
                // Orientation is written only as a full three-value array; any other length omits
                // all three keys.
                if (orientation != null && orientation.length == 3) {
                    jsonObject.putOpt("orientationX", orientation[0]);
                    jsonObject.putOpt("orientationY", orientation[1]);
                    jsonObject.putOpt("orientationZ", orientation[2]);
                }
                jsonObject.putOpt("isMotion", isMotion);
                jsonObject.putOpt("isStationary", isStationary);
                jsonObject.putOpt("isStep", isStep);
                jsonObject.putOpt("stepCount", stepCount);
                jsonObject.putOpt("modelValue", modelValue);
                return jsonObject;
            }
            catch (JSONException e) {
                LogUtils.log(getClass(), e);
                return null;
            }
        }

        /**
         * Shallow copy: the boxed fields cannot change, but the orientation array is shared with
         * the source object.
         */
        public SensorDataModel clone() {
            try {
                return (SensorDataModel) super.clone();
            } catch (Throwable e) {
                LogUtils.log(e);
                return null;
            }
        }
    }

    /**
     * Disabling stops the sensors at once; enabling starts nothing, which waits for the next
     * getCurrentSensorData.
     */
    public void setModuleEnable(boolean e) {
        isEnable = e;
        if (!isEnable) {
            if (isStarted) {
                stop();
            }
        }
    }

    public SensorInfoProvider(Context ctx, Looper mainLooper) {
        this.context = ctx;
        handler = new Handler(mainLooper);
        // Without a sensor service nothing is listed and no reset timers are built, and start
        // later returns false at its mSensorManager check.
        mSensorManager = (SensorManager) ctx.getSystemService(ctx.SENSOR_SERVICE);
        if (mSensorManager == null) {
            return;
        }

        // Pressure is looked up on every API level; orientation is listed as disabled, so it
        // always reports -1.
        mSensorNameList.add(Sensor.TYPE_PRESSURE);
        mDisabledSensorList.add(Sensor.TYPE_ORIENTATION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mSensorNameList.add(Sensor.TYPE_MOTION_DETECT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mSensorNameList.add(Sensor.TYPE_STATIONARY_DETECT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mSensorNameList.add(Sensor.TYPE_STEP_COUNTER);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mSensorNameList.add(Sensor.TYPE_STEP_DETECTOR);
        }

        for (Integer sensorName : mDisabledSensorList) {
            setSensorDataNotExist(sensorName);
        }

        for (Integer sensorName : mSensorNameList) {

            Sensor sensor = mSensorManager.getDefaultSensor(sensorName);
            if (sensor == null) {
                setSensorDataNotExist(sensorName);
                continue;
            }

            // Below Lollipop a present sensor lands in neither list. It is never registered, and
            // its reading stays null instead of -1.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                //OneShot传感器只能注册trigger回调
                if(sensor.getReportingMode()!=Sensor.REPORTING_MODE_ONE_SHOT) {
                    mNormalValidSensorList.add(sensor);
                }
                else{
                    LogUtils.d(sensor.getName()+"ONE SHOT");
                    mOneShotValidSensorList.add(sensor);
                }
            }
        }

        {
            // Each reset timer, when it fires, puts its flag back to 0 and stops itself.
            // dealWithSensorEvent restarts it on every matching event, so a flag keeps the event
            // value only while events keep coming within the 3 * 1000 interval.
            mSensorIsMotionResetTimer = new TimerJob().setRunnable(new Runnable() {
                @Override
                public void run() {
                    mCurrentSensorData.isMotion = 0;
                    mSensorIsMotionResetTimer.stop();
                    LogUtils.d(TAG + "ismotion reset");
                }
            }).setInterval(3 * 1000);

            mSensorIsStationaryResetTimer = new TimerJob().setRunnable(new Runnable() {
                @Override
                public void run() {
                    mCurrentSensorData.isStationary = 0;
                    mSensorIsStationaryResetTimer.stop();
                    LogUtils.d(TAG + "isstationary reset");
                }
            }).setInterval(3 * 1000);

            mSensorStepDetectResetTimer = new TimerJob().setRunnable(new Runnable() {
                @Override
                public void run() {
                    mCurrentSensorData.isStep = 0;
                    LogUtils.d(TAG + "stepdetect reset");
                    mSensorStepDetectResetTimer.stop();
                }
            }).setInterval(3 * 1000);
        }
    }

    /**
     * Writes the -1 marker for an absent or disabled sensor type; other types are ignored.
     */
    private void setSensorDataNotExist(int sensorName) {
        switch (sensorName) {
            case Sensor.TYPE_PRESSURE:
                mCurrentSensorData.altitude = -1f;

                break;

            case Sensor.TYPE_ORIENTATION:
                mCurrentSensorData.orientation = new float[] {-1f, -1f, -1f};
                break;

            case Sensor.TYPE_MOTION_DETECT:
                mCurrentSensorData.isMotion = -1;

                break;

            case Sensor.TYPE_STATIONARY_DETECT:
                mCurrentSensorData.isStationary = -1;
                break;

            case Sensor.TYPE_STEP_COUNTER:
                mCurrentSensorData.stepCount = -1;

                break;

            case Sensor.TYPE_STEP_DETECTOR:
                mCurrentSensorData.isStep = -1;
                break;

            default:
                break;
        }
    }

    /**
     * Reads a config switch; when the key is absent, the default true allows sensor use.
     */
    private boolean isConfigPermit() {

        return ConfigCenter.getConfigSharePreference(context).getBoolean(
                "is_permit_track_report_sensor", true);
    }

    /**
     * Returns true only when this call starts the sensors. It returns false if they are already
     * started, if there is no sensor service or if the config forbids it. isStarted is set even if
     * some registrations throw, since each failure is only logged.
     */
    @SuppressLint("NewApi")
    public boolean start() {
        if (isStarted) {
            return false;
        }

        if (mSensorManager == null) {
            return false;
        }

        if (!isConfigPermit())
            return false;

        LogUtils.d(TAG + "start");
        for (Sensor sensor : mNormalValidSensorList) {
            if (sensor == null) {
                continue;
            }
            try {
                // Callbacks run on the handler built from the looper passed to the constructor.
                mSensorManager.registerListener(this,
                        sensor,
                        mSensorManager.SENSOR_DELAY_NORMAL, handler);
            } catch (Throwable e) {
                LogUtils.log(e);
            }
        }

        // OneShot传感器通过trigger回调注册
        for (final Sensor sensor : mOneShotValidSensorList) {
            if (sensor == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                continue;
            }

            // One listener is created lazily and shared by all one-shot sensors; each trigger is
            // posted to FakeMainThread before it is processed.
            if (triggerEventListener == null) triggerEventListener = new TriggerEventListener() {
                public void onTrigger(TriggerEvent event) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
                        return;
                    FakeMainThread.getInstance().post(new Runnable() {
                        @Override
                        public void run() {

                            dealWithSensorEvent(event.sensor.getType(), event.values);
                            // A one-shot sensor disarms after firing, so it is cancelled and
                            // requested again while started to keep getting triggers; after stop
                            // nothing rearms it.
                            if (isStarted) {
                                try {
                                    mSensorManager.cancelTriggerSensor(triggerEventListener, event.sensor);
                                } catch (Throwable e) {
                                    LogUtils.log(e);
                                }
                                try {
                                    mSensorManager.requestTriggerSensor(triggerEventListener, event.sensor);
                                } catch (Throwable e) {
                                    LogUtils.log(e);
                                }
                            }
                        }
                    });

                }
            };
            try {
                mSensorManager.requestTriggerSensor(triggerEventListener, sensor);
            } catch (Throwable e) {
                LogUtils.log(e);
            }

        }
        isStarted = true;
        return true;
    }

    /**
     * Unregisters the listeners, cancels the trigger sensors and clears every reading; the -1
     * markers are set again.
     */
    synchronized public void stop() {
        if (!isStarted)
            return;
        LogUtils.d(TAG + "stop");
        if (mSensorManager != null) {
            try {
                mSensorManager.unregisterListener(this);
            } catch (Throwable e) {
                LogUtils.log(e);
            }
            if (triggerEventListener != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                for (Sensor sensor : mOneShotValidSensorList) {
                    try {
                        mSensorManager.cancelTriggerSensor(triggerEventListener, sensor);
                    } catch (Throwable e) {
                        LogUtils.log(e);
                    }
                }
            }
        }
        mCurrentSensorData.reset();
        for (Integer sensorName : mDisabledSensorList) {
            setSensorDataNotExist(sensorName);
        }
        for (Integer sensorName : mSensorNameList) {
            // Absence is checked again through getDefaultSensor rather than taken from the
            // constructor's lists.
            if (mSensorManager != null && mSensorManager.getDefaultSensor(sensorName) == null) {
                setSensorDataNotExist(sensorName);
            }
        }
        isStarted = false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        // Empty events are dropped because every handled type reads values[0].
        if (sensorEvent == null ||
                sensorEvent.values == null ||
                sensorEvent.values.length == 0) {
            return;
        }
        dealWithSensorEvent(sensorEvent.sensor.getType(), sensorEvent.values);
    }

    @SuppressLint("NewApi")
    private void dealWithSensorEvent(int sensorType, float[] sensorValues) {
        switch (sensorType) {
        case Sensor.TYPE_PRESSURE:
            // getAltitude converts pressure in hPa to metres against standard sea-level pressure;
            // for example, a reading of 1013.25 gives 0 m, and lower pressure gives a positive
            // altitude.
            float altitude = SensorManager.getAltitude(
                    SensorManager.PRESSURE_STANDARD_ATMOSPHERE, sensorValues[0]);
            mCurrentSensorData.altitude = altitude;
            break;
        case Sensor.TYPE_ORIENTATION:
            // Copied so the stored orientation does not change if the source array is later
            // modified.
            mCurrentSensorData.orientation = sensorValues.clone();
            break;
        case Sensor.TYPE_MOTION_DETECT:

            // The float is truncated to int, so for example 1.0 is stored as 1.
            mCurrentSensorData.isMotion = (int) sensorValues[0];

            mSensorIsMotionResetTimer.resetAndStartAtNextInterval();
            LogUtils.d(TAG + "TYPE_MOTION_DETECT" + mCurrentSensorData.isMotion);
            break;
        case Sensor.TYPE_STATIONARY_DETECT:

            mCurrentSensorData.isStationary = (int) sensorValues[0];

            mSensorIsStationaryResetTimer.resetAndStartAtNextInterval();
            LogUtils.d(TAG + "TYPE_STATIONARY_DETECT" + mCurrentSensorData.isStationary);
            break;
        case Sensor.TYPE_STEP_COUNTER:
            // The platform step counter reports a running total, so stepCount holds the latest
            // total rather than steps since start.
            mCurrentSensorData.stepCount = (int) sensorValues[0];

            break;

        case Sensor.TYPE_STEP_DETECTOR:
            mCurrentSensorData.isStep = (int) sensorValues[0];

            // isStep is reset once the timer interval passes
            mSensorStepDetectResetTimer.resetAndStartAtNextInterval();
            LogUtils.d(TAG + "TYPE_STEP_DETECTOR" + mCurrentSensorData.isStep);
            break;
        default:
            break;
        }
    }

    /**
     * Uses the model value only when its time is less than 10 * 1000 ms before now. For example, a
     * value stamped 12000 ms ago, or no value at all, gives -1.
     */
    public void refreshModelValue() {
        GNSSModelApply.GNSSModelValue modelValue = SensorAPI.Debug.getGNSSModelValue();
        if (modelValue != null && (System.currentTimeMillis() - modelValue.time < 10 * 1000)) {
            mCurrentSensorData.modelValue = modelValue.value;
        }
        else {
            mCurrentSensorData.modelValue = -1D;
        }
        LogUtils.d(TAG + "refreshModelValue modelValue:" + (modelValue == null ? "null" : String.valueOf(modelValue.value)) + "outputVal:" + mCurrentSensorData.modelValue);
        mCurrentSensorData.clone();
    }

    /**
     * Each call starts the sensors if needed, since start returns early when they already run. It
     * then refreshes the model value and restarts the timeout, so the sensors keep running only
     * while calls keep coming. Right after a start, reading fields may still be null because no
     * event has arrived yet.
     */
    public SensorDataModel getCurrentSensorData() {

        LogUtils.d(TAG + "getCurrentSensorData");
        if (!isEnable) {
            return null;
        }
        try {
            start();
        } catch (Throwable e) {
            LogUtils.log(e);
            return null;
        }
        refreshModelValue();
        mTimeoutStopJob.stop();
        mTimeoutStopJob.startAtNextInterval();
        // A copy is returned so callers cannot replace fields of the live snapshot.
        return mCurrentSensorData.clone();
    }

}
