/*
 * Turns raw sensor angles into ActivityInfo screen orientations and reports them, debounced, to
 * weakly held listeners on the main thread. The singleton is built lazily by a holder class. Its
 * constructor runs init, which reads the application context from IMVideoEnvironment, so that
 * environment must be ready before the first getInstance. The sensor listener is enabled when a
 * listener is added and disabled when the set becomes empty. Each new orientation is sent as the
 * what field of a delayed message to notifyHandler, which dispatches it to the listeners.
 */
package com.dianping.videoview.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.dianping.imagemanager.utils.MiscUtils;
import com.dianping.videoview.base.IMVideoEnvironment;
import com.meituan.android.paladin.b;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class OrientationChangeMonitor {
    private static final String TAG = "OrientationChangeMonitor";
    // 保存监听器，使用WeakHashMap避免持有监听器导致内存泄漏
    final Set<ScreenOrientationChangeListener> refListeners = Collections.newSetFromMap(new WeakHashMap<ScreenOrientationChangeListener, Boolean>());
    private Context applicationContext;
    private MyOrientationEventListener mOrientationListener;
    /**
     * Tracks the sensor state so enable and disable are each called once per transition rather
     * than on every add or remove.
     */
    private boolean isOrientationEventListenerEnabled = false;
    /**
     * Guards init so that repeated calls do not replace the sensor listener.
     */
    private AtomicBoolean isInited = new AtomicBoolean(false);

    static {
        b.a("3e92a0590c96e4aa3a8fb3c9d2c83d95");
    }

    private OrientationChangeMonitor() {
        init();
    }

    public static OrientationChangeMonitor getInstance() {
        return OrientationChangeMonitorInnerClass.INSTANCE;
    }

    public void init() {
        if (!isInited.get()) {
            this.applicationContext = IMVideoEnvironment.getInstance().applicationContext;
            // notifyHandler is already assigned at this point: field initializers, including the
            // one declared further down, run before the constructor body calls init.
            this.mOrientationListener = new MyOrientationEventListener(this.applicationContext, notifyHandler);
            isInited.set(true);
        }
    }

    public synchronized void addListener(ScreenOrientationChangeListener listener) {
        // 添加到Set（去重）
        if (listener != null) {
            refListeners.add(listener);

            // The first listener added switches the sensor on. Later additions, including
            // duplicates that the set ignores, leave it running.
            if (!isOrientationEventListenerEnabled) {
                isOrientationEventListenerEnabled = true;
                mOrientationListener.enable();
            }
        }
        Log.d(TAG, "addListener, current size=" + refListeners.size());

    }

    public synchronized void removeListener(ScreenOrientationChangeListener listener) {
        // 注销机制
        refListeners.remove(listener);

        // 如果已经没有需要监听的Listener了，停止OrientationEventListener
        if (refListeners.size() == 0 && isOrientationEventListenerEnabled) {
            // Clearing the flag lets the next addListener enable the sensor again.
            isOrientationEventListenerEnabled = false;
            mOrientationListener.disable();
        }
        Log.d(TAG, "removeListener, current size=" + refListeners.size());
    }

    /**
     * Runs on the main looper and takes the same lock as add and remove, so the set does not
     * change while it is being iterated.
     */
    synchronized void onOrientationChangedInternal(int orientation) {
        for (ScreenOrientationChangeListener listener : MiscUtils.toList(refListeners)) {
            listener.onOrientationChanged(orientation);
        }
    }

    public interface ScreenOrientationChangeListener {
        /**
         * @param orientation ActivityInfo中的方向
         */
        void onOrientationChanged(int orientation);
    }

    private class MyOrientationEventListener extends OrientationEventListener {
        /**
         * -1 means nothing has been reported yet. Any first qualifying angle then differs from it
         * and triggers a notification.
         */
        private int mCurrentOrientation = -1;
        private Context mContext;
        private Handler mHandler;

        public MyOrientationEventListener(Context context, Handler handler) {
            super(context);
            this.mContext = context;
            mHandler = handler;
        }

        @Override
        public void onOrientationChanged(int orientation) {
            //默认竖屏
            int targetOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            try {
                //判断是否开启了自动旋转
                if (Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) != 1) {
                    return;
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            // The angle bands are 71–109 for reverse landscape, 251–289 for landscape, and 0–19 or
            // 340–359 for portrait. The current orientation is kept otherwise. For example, with
            // current LANDSCAPE, 80 gives REVERSE_LANDSCAPE. With current REVERSE_LANDSCAPE, 80
            // again falls to the last branch and keeps it. With current -1 and angle 45, the
            // result stays -1, so nothing is sent.
            if (mCurrentOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    && orientation > 70 && orientation < 110) {
                //反向横屏
                targetOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            } else if (mCurrentOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    && orientation > 250 && orientation < 290) {
                //正向横屏
                targetOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else if (mCurrentOrientation == ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
                    || mCurrentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    || !((orientation < 20 && orientation >= 0)
                    || (orientation < 360 && orientation >= 340))) {
                //其余情况保持当前方向
                targetOrientation = mCurrentOrientation;
            }
            // Only a real change updates state and schedules a message, so a steady reading
            // produces no traffic.
            if (mCurrentOrientation != targetOrientation) {
                mCurrentOrientation = targetOrientation;
                //延迟通知，只保留最近一次方向变化
                mHandler.removeCallbacksAndMessages(null);
                mHandler.sendEmptyMessageDelayed(mCurrentOrientation, 300);
            }
        }

        @Override
        public void disable() {
            super.disable();
            // Resetting here means the first reading after the next enable is reported, even if it
            // matches the old state.
            mCurrentOrientation = -1;
        }
    }

    private final Handler notifyHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The orientation is carried in the what field.
            int orientation = msg.what;
            onOrientationChangedInternal(orientation);
        }
    };

    private static class OrientationChangeMonitorInnerClass {
        /**
         * The holder class defers construction, and the init call with it, until getInstance is
         * first called.
         */
        static final OrientationChangeMonitor INSTANCE = new OrientationChangeMonitor();
    }
}
