/*
 * Keeps one process-wide stack of activities, pushed by callers as screens open, so the newest can
 * be read and all can be finished together. getInstance builds the single instance lazily with
 * double-checked locking, and the constructor creates the shared static stack, so getInstance must
 * run before any stack method is used. finishAllActivities keeps taking the top entry and passing
 * it to finishActivity, which finishes it and removes it.
 */
package com.dianping.utils;

import android.app.Activity;

import java.util.Stack;

public class ActivityStackManager {
    private static Stack<Activity> activityStack;
    private static volatile ActivityStackManager instance;

    static {
        com.meituan.android.paladin.b.a("1e8e21d5845756b1b9102c2a26c2946e");
    }

    public static ActivityStackManager getInstance() {
        if (instance == null) {
            synchronized (ActivityStackManager.class) {
                if (instance == null) {
                    instance = new ActivityStackManager();
                }
            }
        }
        return instance;
    }

    private ActivityStackManager() {
        activityStack = new Stack<>();
    }

    /**
     * There is no duplicate check, so pushing the same activity twice leaves two entries.
     */
    public void pushActivity(Activity activity) {
        activityStack.add(activity);
    }

    public Activity currentActivity() {
        if (activityStack == null || activityStack.isEmpty()) {
            return null;
        }
        return activityStack.lastElement();
    }

    /**
     * finish() is skipped when the activity is already finishing, but the entry is still removed.
     * remove drops only the first matching entry and does nothing if the activity is absent.
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
            activityStack.remove(activity);
        }
    }

    /**
     * The loop ends because each pass removes the current top entry, until currentActivity returns
     * null for the empty stack.
     */
    public void finishAllActivities() {
        while (true) {
            Activity currentActivity = currentActivity();
            if (currentActivity != null) {
                finishActivity(currentActivity);
            } else {
                return;
            }
        }
    }
}
