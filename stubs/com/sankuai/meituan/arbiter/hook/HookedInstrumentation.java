/*
 * An Instrumentation that wraps the one an activity had. The three single-intent execStartActivity
 * forms, both newActivity forms, both callActivityOnCreate forms and the two-argument
 * callActivityOnNewIntent go to the head of ArbiterHook's chain when one is set, and to the
 * wrapped Instrumentation otherwise. Every other call overridden here, including
 * execStartActivities and the ComponentCaller form of callActivityOnNewIntent, goes straight to
 * the wrapped one. The head is read again on each call, so links added later take effect at once.
 * Calls not overridden here run Instrumentation's own code on this wrapper, not on the wrapped
 * one.
 */
package com.sankuai.meituan.arbiter.hook;

import android.app.Activity;
import android.app.Application;
import android.app.ComponentCaller;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.os.UserHandle;

/**
 * Stand-in for the maker's ArbiterHook SDK (absent here): the Instrumentation {@link ArbiterHook}
 * gives an activity. Starts, creation, onCreate and new intents go down the chain of
 * {@link MTInstrumentation}s; the rest of the activity's calls go to the Instrumentation it had.
 */
final class HookedInstrumentation extends Instrumentation {
    private final Instrumentation base;

    HookedInstrumentation(Instrumentation base) {
        this.base = base;
    }

    private static MTInstrumentation head() {
        return ArbiterHook.head();
    }

    @Override
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target,
            Intent intent, int requestCode, Bundle options) {
        MTInstrumentation head = head();
        return head != null ? head.execStartActivity(who, contextThread, token, target, intent, requestCode, options)
                : base.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
    }

    @Override
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, String target,
            Intent intent, int requestCode, Bundle options) {
        MTInstrumentation head = head();
        return head != null ? head.execStartActivity(who, contextThread, token, target, intent, requestCode, options)
                : base.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
    }

    @Override
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, String target,
            Intent intent, int requestCode, Bundle options, UserHandle user) {
        MTInstrumentation head = head();
        return head != null ? head.execStartActivity(who, contextThread, token, target, intent, requestCode, options, user)
                : base.execStartActivity(who, contextThread, token, target, intent, requestCode, options, user);
    }

    @Override
    public void execStartActivities(Context who, IBinder contextThread, IBinder token, Activity target,
            Intent[] intents, Bundle options) {
        base.execStartActivities(who, contextThread, token, target, intents, options);
    }

    @Override
    public Activity newActivity(Class<?> clazz, Context context, IBinder token, Application application, Intent intent,
            ActivityInfo info, CharSequence title, Activity parent, String id, Object lastNonConfigurationInstance)
            throws InstantiationException, IllegalAccessException {
        MTInstrumentation head = head();
        return head != null ? head.newActivity(clazz, context, token, application, intent, info, title, parent, id,
                lastNonConfigurationInstance)
                : base.newActivity(clazz, context, token, application, intent, info, title, parent, id,
                lastNonConfigurationInstance);
    }

    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        MTInstrumentation head = head();
        return head != null ? head.newActivity(cl, className, intent) : base.newActivity(cl, className, intent);
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        MTInstrumentation head = head();
        if (head != null) {
            head.callActivityOnCreate(activity, icicle);
        } else {
            base.callActivityOnCreate(activity, icicle);
        }
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle, PersistableBundle persistentState) {
        MTInstrumentation head = head();
        if (head != null) {
            head.callActivityOnCreate(activity, icicle, persistentState);
        } else {
            base.callActivityOnCreate(activity, icicle, persistentState);
        }
    }

    @Override
    public void callActivityOnNewIntent(Activity activity, Intent intent) {
        MTInstrumentation head = head();
        if (head != null) {
            head.callActivityOnNewIntent(activity, intent);
        } else {
            base.callActivityOnNewIntent(activity, intent);
        }
    }

    @Override
    public void callActivityOnNewIntent(Activity activity, Intent intent, ComponentCaller caller) {
        base.callActivityOnNewIntent(activity, intent, caller);
    }

    @Override
    public void callActivityOnDestroy(Activity activity) {
        base.callActivityOnDestroy(activity);
    }

    @Override
    public void callActivityOnRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        base.callActivityOnRestoreInstanceState(activity, savedInstanceState);
    }

    @Override
    public void callActivityOnRestoreInstanceState(Activity activity, Bundle savedInstanceState,
            PersistableBundle persistentState) {
        base.callActivityOnRestoreInstanceState(activity, savedInstanceState, persistentState);
    }

    @Override
    public void callActivityOnPostCreate(Activity activity, Bundle savedInstanceState) {
        base.callActivityOnPostCreate(activity, savedInstanceState);
    }

    @Override
    public void callActivityOnPostCreate(Activity activity, Bundle savedInstanceState, PersistableBundle persistentState) {
        base.callActivityOnPostCreate(activity, savedInstanceState, persistentState);
    }

    @Override
    public void callActivityOnStart(Activity activity) {
        base.callActivityOnStart(activity);
    }

    @Override
    public void callActivityOnRestart(Activity activity) {
        base.callActivityOnRestart(activity);
    }

    @Override
    public void callActivityOnResume(Activity activity) {
        base.callActivityOnResume(activity);
    }

    @Override
    public void callActivityOnStop(Activity activity) {
        base.callActivityOnStop(activity);
    }

    @Override
    public void callActivityOnSaveInstanceState(Activity activity, Bundle outState) {
        base.callActivityOnSaveInstanceState(activity, outState);
    }

    @Override
    public void callActivityOnSaveInstanceState(Activity activity, Bundle outState, PersistableBundle outPersistentState) {
        base.callActivityOnSaveInstanceState(activity, outState, outPersistentState);
    }

    @Override
    public void callActivityOnPause(Activity activity) {
        base.callActivityOnPause(activity);
    }

    @Override
    public void callActivityOnUserLeaving(Activity activity) {
        base.callActivityOnUserLeaving(activity);
    }

    @Override
    public void callActivityOnPictureInPictureRequested(Activity activity) {
        base.callActivityOnPictureInPictureRequested(activity);
    }

    @Override
    public Context getContext() {
        return base.getContext();
    }

    @Override
    public Context getTargetContext() {
        return base.getTargetContext();
    }
}
