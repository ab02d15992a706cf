/*
 * Keeps one shared manager that registers itself with the activity's Application the first time a
 * listener is asked for, then routes each lifecycle event to the callbacks of that activity.
 * Per-activity entries are created on demand in a map guarded by this object's lock. Callback
 * lists are walked outside the lock. Events for an activity that never asked for a listener do
 * nothing.
 */
package com.dianping.imagemanager.utils.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the application's activities and hands each of them a LifecycleListener that passes its
 * start, stop and destroy on to the callbacks added to it (resume and pause too, to a
 * LifecycleObserver). It starts watching on the first activity asked for; an activity's listener
 * is dropped when the activity is destroyed.
 */
public class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static final ActivityLifecycleManager INSTANCE = new ActivityLifecycleManager();

    /**
     * Weak keys mean this map alone does not keep an activity alive; every access holds this
     * object's lock.
     */
    private final Map<Activity, ActivityLifecycle> lifecycles = new WeakHashMap<>();
    /**
     * Registration happens once per Application; an activity from a different Application
     * registers again.
     */
    private Application registeredOn;

    public static ActivityLifecycleManager getInstance() {
        return INSTANCE;
    }

    /**
     * Callers must handle null: a finishing or destroyed activity gets no listener, since its
     * destroy event may already have passed and would never drop a new entry.
     */
    public synchronized LifecycleListener getLifecycleListener(Activity activity) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        Application application = activity.getApplication();
        // With no Application the listener is still returned but hears no events.
        if (application != null && application != registeredOn) {
            application.registerActivityLifecycleCallbacks(this);
            registeredOn = application;
        }
        // Asking twice for the same activity gives the same listener.
        ActivityLifecycle lifecycle = lifecycles.get(activity);
        if (lifecycle == null) {
            lifecycle = new ActivityLifecycle();
            lifecycles.put(activity, lifecycle);
        }
        return lifecycle;
    }

    private synchronized ActivityLifecycle get(Activity activity) {
        return lifecycles.get(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ActivityLifecycle lifecycle = get(activity);
        if (lifecycle != null) {
            // The copy-on-write list is walked over a snapshot, so a callback may remove itself
            // during onStart.
            for (LifecycleCallbacks callbacks : lifecycle.callbacks) {
                callbacks.onStart();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ActivityLifecycle lifecycle = get(activity);
        if (lifecycle != null) {
            for (LifecycleCallbacks callbacks : lifecycle.callbacks) {
                callbacks.onStop();
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityLifecycle lifecycle;
        synchronized (this) {
            // The entry is removed first, so onDestroy is delivered once and the listener is
            // dropped.
            lifecycle = lifecycles.remove(activity);
        }
        if (lifecycle != null) {
            for (LifecycleCallbacks callbacks : lifecycle.callbacks) {
                callbacks.onDestroy();
            }
        }
    }

    /**
     * Creation is not forwarded; entries exist only once a view asks.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ActivityLifecycle lifecycle = get(activity);
        if (lifecycle != null) {
            for (LifecycleCallbacks callbacks : lifecycle.callbacks) {
                // Only callbacks that are also LifecycleObserver hear resume and pause.
                if (callbacks instanceof LifecycleObserver) {
                    ((LifecycleObserver) callbacks).onResume();
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ActivityLifecycle lifecycle = get(activity);
        if (lifecycle != null) {
            for (LifecycleCallbacks callbacks : lifecycle.callbacks) {
                if (callbacks instanceof LifecycleObserver) {
                    ((LifecycleObserver) callbacks).onPause();
                }
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    private static class ActivityLifecycle implements LifecycleListener {
        private final List<LifecycleCallbacks> callbacks = new CopyOnWriteArrayList<>();

        @Override
        public void addListener(LifecycleCallbacks callbacks) {
            // Adding the same callbacks twice is ignored, so each hears every event once.
            if (!this.callbacks.contains(callbacks)) {
                this.callbacks.add(callbacks);
            }
        }

        @Override
        public void removeListener(LifecycleCallbacks callbacks) {
            // Removing callbacks that were never added does nothing.
            this.callbacks.remove(callbacks);
        }
    }
}
