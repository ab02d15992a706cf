package com.sankuai.meituan.arbiter.hook;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.UserHandle;

/**
 * Stand-in for the maker's ArbiterHook SDK (absent here): one link of the instrumentation chain
 * that {@link ArbiterHook} keeps. Each call goes on to the next link; the last link hands starts
 * back with no result and creates activities as the platform's Instrumentation does.
 */
public class MTInstrumentation extends Instrumentation {

    MTInstrumentation mMTInstrumentation;

    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target,
            Intent intent, int requestCode) {
        return mMTInstrumentation != null
                ? mMTInstrumentation.execStartActivity(who, contextThread, token, target, intent, requestCode) : null;
    }

    @Override
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target,
            Intent intent, int requestCode, Bundle options) {
        return mMTInstrumentation != null
                ? mMTInstrumentation.execStartActivity(who, contextThread, token, target, intent, requestCode, options) : null;
    }

    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Fragment target,
            Intent intent, int requestCode) {
        return mMTInstrumentation != null
                ? mMTInstrumentation.execStartActivity(who, contextThread, token, target, intent, requestCode) : null;
    }

    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Fragment target,
            Intent intent, int requestCode, Bundle options) {
        return mMTInstrumentation != null
                ? mMTInstrumentation.execStartActivity(who, contextThread, token, target, intent, requestCode, options) : null;
    }

    @Override
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, String target,
            Intent intent, int requestCode, Bundle options) {
        return mMTInstrumentation != null
                ? mMTInstrumentation.execStartActivity(who, contextThread, token, target, intent, requestCode, options) : null;
    }

    @Override
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, String target,
            Intent intent, int requestCode, Bundle options, UserHandle user) {
        return mMTInstrumentation != null
                ? mMTInstrumentation.execStartActivity(who, contextThread, token, target, intent, requestCode, options, user) : null;
    }

    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target,
            Intent intent, int requestCode, Bundle options, UserHandle user) {
        return mMTInstrumentation != null
                ? mMTInstrumentation.execStartActivity(who, contextThread, token, target, intent, requestCode, options, user) : null;
    }

    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        return mMTInstrumentation != null
                ? mMTInstrumentation.newActivity(cl, className, intent) : super.newActivity(cl, className, intent);
    }

    @Override
    public Activity newActivity(Class<?> clazz, Context context, IBinder token, Application application, Intent intent,
            ActivityInfo info, CharSequence title, Activity parent, String id, Object lastNonConfigurationInstance)
            throws InstantiationException, IllegalAccessException {
        return mMTInstrumentation != null
                ? mMTInstrumentation.newActivity(clazz, context, token, application, intent, info, title, parent, id,
                lastNonConfigurationInstance)
                : super.newActivity(clazz, context, token, application, intent, info, title, parent, id,
                lastNonConfigurationInstance);
    }
}
