/*
 * Receives the application's activity callbacks once init has registered it, passes created,
 * resumed and paused on to each ActivityLifecycleCallback, and counts started minus stopped
 * activities to tell LifecycleListeners of foreground and background. Both lists are
 * copy-on-write, so a dispatch walks a snapshot and a listener added during it is first called on
 * the next event.
 */
package com.meituan.metrics.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the app's activity events to the metrics parts, and tells its listeners when the app
 * comes to the foreground (first started activity) or goes to the background (last one stopped).
 */
public class LifecycleRegistry implements Application.ActivityLifecycleCallbacks {

    private static volatile LifecycleRegistry instance;

    private final List<LifecycleListener> lifecycleListeners = new CopyOnWriteArrayList<>();
    private final List<ActivityLifecycleCallback> activityCallbacks = new CopyOnWriteArrayList<>();

    private boolean attached;
    /**
     * Activities started and not yet stopped; e.g. A starts (1, foreground), B starts (2), A stops
     * (1), B stops (0, background).
     */
    private int startedCount;

    private LifecycleRegistry() {
    }

    public static LifecycleRegistry getInstance() {
        if (instance == null) {
            synchronized (LifecycleRegistry.class) {
                if (instance == null) {
                    instance = new LifecycleRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * Starts listening to the application's activities; later calls do nothing.
     */
    public synchronized void init(Application application) {
        // A null application leaves attached false, so a later call with a real one still
        // registers.
        if (attached || application == null) {
            return;
        }
        attached = true;
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Same as registerLifecycleListener; a listener added twice is called twice for each event.
     */
    public void register(LifecycleListener listener) {
        registerLifecycleListener(listener);
    }

    public void registerLifecycleListener(LifecycleListener listener) {
        if (listener != null) {
            lifecycleListeners.add(listener);
        }
    }

    public void registerActivityCallback(ActivityLifecycleCallback callback) {
        if (callback != null) {
            activityCallbacks.add(callback);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (ActivityLifecycleCallback callback : activityCallbacks) {
            callback.onActivityCreated(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old value, so only the step from 0 to 1 sends
        // onForeground.
        if (startedCount++ == 0) {
            for (LifecycleListener listener : lifecycleListeners) {
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (ActivityLifecycleCallback callback : activityCallbacks) {
            callback.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityLifecycleCallback callback : activityCallbacks) {
            callback.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Without the > 0 check, a stop for an activity started before init would drive the count
        // to -1, and the next start would then send no onForeground.
        if (startedCount > 0 && --startedCount == 0) {
            for (LifecycleListener listener : lifecycleListeners) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
