/*
 * Tracks whether any activity is started and tells listeners of each switch. A counter of started
 * activities fires onForeground on its 0→1 step and onBackground on its 1→0 step. A weak set of
 * started activities keeps a stop that had no matching start from reaching the counter. The
 * singleton registers itself on the Application reached through AppContextGetter at its first
 * getInstance. Activities already started by then are never counted.
 */
package com.meituan.android.mrn.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.meituan.android.mrn.common.AppContextGetter;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the app goes to the foreground (its first activity starts) and to the
 * background (its last started activity stops). It watches the activities of the application MRN
 * was launched with.
 */
public final class AppStateSwitchUtil implements Application.ActivityLifecycleCallbacks {

    public interface OnAppStateSwitchListener {
        void onForeground();

        void onBackground();
    }

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile AppStateSwitchUtil sInstance;

    /**
     * The contains check keeps each listener once; the copy-on-write list allows removal during a
     * callback.
     */
    private final List<OnAppStateSwitchListener> listeners = new CopyOnWriteArrayList<>();
    private int startedActivities;
    /**
     * Holds the activities started and not yet stopped, weakly, so none is kept alive by this set.
     */
    private final Set<Activity> startedActivitySet =
            Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    private AppStateSwitchUtil() {
    }

    public static AppStateSwitchUtil getInstance() {
        if (sInstance == null) {
            synchronized (AppStateSwitchUtil.class) {
                if (sInstance == null) {
                    AppStateSwitchUtil util = new AppStateSwitchUtil();
                    Context context = AppContextGetter.getContext();
                    Context app = context == null ? null : context.getApplicationContext();
                    if (app instanceof Application) {
                        ((Application) app).registerActivityLifecycleCallbacks(util);
                    }
                    sInstance = util;
                }
            }
        }
        return sInstance;
    }

    public void addListener(OnAppStateSwitchListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnAppStateSwitchListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivitySet.add(activity);
        // Post-increment compares the old value: the first start (0→1) fires, while a second (1→2)
        // does not.
        if (startedActivities++ == 0) {
            for (OnAppStateSwitchListener listener : listeners) {
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A stop whose start was never seen, e.g. one started before registration, is ignored, so
        // the counter is not thrown off.
        if (!startedActivitySet.remove(activity)) {
            return;
        }
        // The > 0 guard keeps the counter from going negative.
        if (startedActivities > 0 && --startedActivities == 0) {
            for (OnAppStateSwitchListener listener : listeners) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
