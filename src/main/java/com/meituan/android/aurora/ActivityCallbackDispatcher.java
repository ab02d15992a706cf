/*
 * Fans each activity lifecycle event out to a list of registered callbacks and tracks which
 * activities are started and which one is current. The constructor registers the dispatcher with
 * the application. Each event is then forwarded to a snapshot of the callbacks, and most of these
 * calls are wrapped in AuroraTrace begin/end pairs. Start and stop events keep a started-activity
 * count and a most-recent-first stack whose head is published as CurrentActivity.currentActivity.
 * When the count moves from zero to one, or back to zero, callbacks that implement
 * ActivitySwitchCallbacks also get onForeground or onBackground.
 */
package com.meituan.android.aurora;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedList;
import java.util.List;

class ActivityCallbackDispatcher implements Application.ActivityLifecycleCallbacks {

    static {
        com.meituan.android.paladin.b.a("9b6765dceda2879e29ab1edfbc00ce8f");
    }

    /**
     * Every read and write locks on the list itself. Handlers loop over a copied array, so a
     * callback that adds or removes callbacks during dispatch cannot disturb the loop in progress.
     */
    private List<Application.ActivityLifecycleCallbacks> callbacks = new LinkedList<>();

    /**
     * Started activities, most recent first; index 0 is the one published as current.
     */
    private List<Activity> activityStack = new LinkedList<>();

    /**
     * Activities between start and stop: 1 means the app just came to the foreground, 0 that it
     * just went to the background.
     */
    private int startedCount;

    ActivityCallbackDispatcher(AuroraApplication application) {
        application.realRegisterActivityLifecycleCallbacks(this);
    }

    void addCallbacks(Application.ActivityLifecycleCallbacks callback) {
        synchronized (callbacks) {
            callbacks.add(callback);
        }
    }

    void removeCallbacks(Application.ActivityLifecycleCallbacks callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    /**
     * Copies the list under the lock and returns null rather than an empty array when nothing is
     * registered, so each handler skips its loop with one check.
     */
    private Application.ActivityLifecycleCallbacks[] snapshotCallbacks() {
        synchronized (callbacks) {
            if (callbacks.isEmpty()) {
                return null;
            } else {
                return callbacks.toArray(new Application.ActivityLifecycleCallbacks[callbacks.size()]);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Application.ActivityLifecycleCallbacks[] callbackArray;
        if ((callbackArray = snapshotCallbacks()) != null) {
            for (Application.ActivityLifecycleCallbacks callback : callbackArray) {
                AuroraTrace.beginCallback(callback, "onCreate");
                callback.onActivityCreated(activity, savedInstanceState);
                AuroraTrace.endCallback(callback, "onCreate");
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // A count below 1 is set to 1 rather than incremented, so the first start after background
        // always lands exactly on 1.
        if (startedCount < 1) {
            startedCount = 1;
        } else {
            ++startedCount;
        }
        activityStack.add(0, activity);
        CurrentActivity.currentActivity = activity;

        Application.ActivityLifecycleCallbacks[] callbackArray;
        if ((callbackArray = snapshotCallbacks()) != null) {
            for (Application.ActivityLifecycleCallbacks callback : callbackArray) {
                AuroraTrace.beginCallback(callback, "onStart");
                callback.onActivityStarted(activity);
                AuroraTrace.endCallback(callback, "onStart");
                // Checked per callback after its onActivityStarted, so each switch callback sees
                // onStart then onForeground; at a count of 2 no foreground event fires.
                if (startedCount == 1 && callback instanceof ActivitySwitchCallbacks) {
                    AuroraTrace.beginCallback(callback, "onForeground");
                    ((ActivitySwitchCallbacks) callback).onForeground();
                    AuroraTrace.endCallback(callback, "onForeground");
                }
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Moves the activity to the head only when it is not already there. For example, stack [B,
        // A] with A resuming becomes [A, B], so an activity resumed without a fresh start still
        // becomes current.
        if (activityStack.isEmpty() || activityStack.get(0) != activity) {
            activityStack.remove(activity);
            activityStack.add(0, activity);
            CurrentActivity.currentActivity = activity;
        }

        Application.ActivityLifecycleCallbacks[] callbackArray;
        if ((callbackArray = snapshotCallbacks()) != null) {
            for (Application.ActivityLifecycleCallbacks callback : callbackArray) {
                AuroraTrace.beginCallback(callback, "onResume");
                callback.onActivityResumed(activity);
                AuroraTrace.endCallback(callback, "onResume");
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Application.ActivityLifecycleCallbacks[] callbackArray;
        if ((callbackArray = snapshotCallbacks()) != null) {
            for (Application.ActivityLifecycleCallbacks callback : callbackArray) {
                AuroraTrace.beginCallback(callback, "onPause");
                callback.onActivityPaused(activity);
                AuroraTrace.endCallback(callback, "onPause");
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamps at zero: a stop arriving with the count already 0 leaves it 0, and like the
        // 1-to-0 step it leads to onBackground.
        if (startedCount < 1) {
            startedCount = 0;
        } else {
            --startedCount;
        }
        activityStack.remove(activity);
        // The next most recent started activity becomes current, or null when none remain.
        CurrentActivity.currentActivity = activityStack.isEmpty() ? null : activityStack.get(0);

        Application.ActivityLifecycleCallbacks[] callbackArray;
        if ((callbackArray = snapshotCallbacks()) != null) {
            for (Application.ActivityLifecycleCallbacks callback : callbackArray) {
                AuroraTrace.beginCallback(callback, "onStop");
                callback.onActivityStopped(activity);
                AuroraTrace.endCallback(callback, "onStop");
                if (startedCount == 0 && callback instanceof ActivitySwitchCallbacks) {
                    AuroraTrace.beginCallback(callback, "onBackground");
                    ((ActivitySwitchCallbacks) callback).onBackground();
                    AuroraTrace.endCallback(callback, "onBackground");
                }

            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Application.ActivityLifecycleCallbacks[] callbackArray;
        if ((callbackArray = snapshotCallbacks()) != null) {
            for (Application.ActivityLifecycleCallbacks callback : callbackArray) {
                // Unlike the other events, save-state calls are not wrapped in trace calls.
                callback.onActivitySaveInstanceState(activity, outState);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Application.ActivityLifecycleCallbacks[] callbackArray;
        if ((callbackArray = snapshotCallbacks()) != null) {
            for (Application.ActivityLifecycleCallbacks callback : callbackArray) {
                AuroraTrace.beginCallback(callback, "onDestroy");
                callback.onActivityDestroyed(activity);
                AuroraTrace.endCallback(callback, "onDestroy");
            }
        }
    }
}
