/*
 * Turns raw device rotation angles into landscape, reverse-landscape or portrait changes and
 * passes them on to registered listeners. One lazily created instance owns a single
 * OrientationEventListener, which is enabled when a listener is added and disabled when a removal
 * empties the set. Angles are ignored while system auto-rotate is off. Otherwise they are mapped
 * to an orientation and posted with a 300 ms delay to a main-looper handler, which calls each
 * listener with the ActivityInfo value.
 */
package com.dianping.imagemanager.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.dianping.imagemanager.base.IMBaseEnvironment;
import com.dianping.imagemanager.utils.ImageManagerUtils;
import com.dianping.util.Log;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 屏幕方向变换的监听器
 */

public class OrientationChangeMonitor {
    private static final String TAG = "OrientationChangeMonitor";
    private Context applicationContext;
    private MyOrientationEventListener mOrientationListener;
    /**
     * Listeners are weak keys, so one that is no longer strongly referenced elsewhere can drop out
     * without removeListener being called.
     */
    final Set<ScreenOrientationChangeListener> refListeners = Collections.newSetFromMap(new WeakHashMap<ScreenOrientationChangeListener, Boolean>());
    private boolean isOrientationEventListenerEnabled = false;

    private AtomicBoolean isInited = new AtomicBoolean(false);

    /**
     * Field initializers, notifyHandler included, run before this body, so init hands a non-null
     * handler to the listener.
     */
    private OrientationChangeMonitor () {
        init();
    }

    public static OrientationChangeMonitor getInstance() {
        return OrientationChangeMonitorInnerClass.INSTANCE;
    }

    /**
     * The holder class is loaded, and the instance built, on the first getInstance call, and class
     * loading does this just once.
     */
    private static class OrientationChangeMonitorInnerClass {
        static final OrientationChangeMonitor INSTANCE = new OrientationChangeMonitor();
    }

    /**
     * Runs from the private constructor. Later calls do nothing because isInited is true.
     * IMBaseEnvironment.applicationContext must be set before the first getInstance.
     */
    public void init() {

        if (!isInited.get()) {
            applicationContext = IMBaseEnvironment.getInstance().applicationContext;
            mOrientationListener = new MyOrientationEventListener(applicationContext, notifyHandler);

            isInited.set(true);
        }
    }

    public interface ScreenOrientationChangeListener {
        void onOrientationChanged(int orientation);
    }

    /**
     * A null listener changes nothing but is still logged. The first real add starts the sensor
     * callbacks.
     */
    public synchronized void addListener(ScreenOrientationChangeListener listener) {
        if (listener != null) {
            refListeners.add(listener);
            if (!isOrientationEventListenerEnabled) {
                isOrientationEventListenerEnabled = true;
                mOrientationListener.enable();
            }
        }
        Log.d(TAG, "addListener, current size=" + refListeners.size());
    }

    public synchronized void removeListener(ScreenOrientationChangeListener listener) {
        refListeners.remove(listener);
        if (refListeners.size() == 0 && isOrientationEventListenerEnabled) {
            isOrientationEventListenerEnabled = false;
            mOrientationListener.disable();
        }
        Log.d(TAG, "removeListener, current size=" + refListeners.size());
    }

    synchronized void onOrientationChangedInternal(int orientation) {
        // Runs on the main thread via notifyHandler and holds the monitor, so add or remove calls
        // from other threads wait until the dispatch ends.
        for (ScreenOrientationChangeListener listener : ImageManagerUtils.getSnapshot(refListeners)) {
            listener.onOrientationChanged(orientation);
        }
    }

    private class MyOrientationEventListener extends OrientationEventListener {
        private Context mContext;
        private Handler mHandler;
        /**
         * Starts as ORIENTATION_UNKNOWN, so any first angle inside a band counts as a change.
         */
        private int mCurrentOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
        public MyOrientationEventListener(Context context, Handler handler) {
            super(context);
            mContext = context;
            mHandler = handler;
        }

        @Override
        public void onOrientationChanged(int orientation) {
            try {
                final int systemRotate = Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
                // 检测设置中是否开启了系统自动旋转开关
                if (systemRotate != 1) {
                    return;
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            int newOrientation = mCurrentOrientation;

            // Angles 71–109 map to reverse landscape, 251–289 to landscape, and 0–19 or 340–359 to
            // portrait. Angles between these bands keep the current value. For example, from
            // portrait an angle of 85 gives reverse landscape.
            if ((mCurrentOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) && (orientation > 70 && orientation < 110)) {
                newOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            } else if ((mCurrentOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) && (orientation > 250 && orientation < 290)) {
                newOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else if ((mCurrentOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) && ((mCurrentOrientation != 5) && (((orientation < 20) && (orientation >= 0)) || ((orientation < 360) && (orientation >= 340))))) {
                newOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }

            if (mCurrentOrientation != newOrientation) {
                mCurrentOrientation = newOrientation;
                // 延迟上报，只通知最后一次方向变化
                mHandler.removeCallbacksAndMessages(null);
                mHandler.sendEmptyMessageDelayed(mCurrentOrientation, 300);
            }
        }

        @Override
        public void disable() {
            super.disable();
            // Resetting makes the first reading after the next enable count as a change, even if
            // the device has not moved.
            mCurrentOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
        }
    }

    private final Handler notifyHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onOrientationChangedInternal(msg.what);
        }
    };
}
