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
import android.os.PersistableBundle;
import android.os.UserHandle;

/**
 * Stand-in for the maker's ArbiterHook SDK (absent here): one link of the instrumentation chain
 * that {@link ArbiterHook} keeps. Each call goes on to the next link; after the last link, starts,
 * onCreate and new intents go to the process's own Instrumentation, and newActivity hands back the
 * activity the host is creating (or creates it as the platform's Instrumentation does).
 */
public class MTInstrumentation extends Instrumentation {

    MTInstrumentation mMTInstrumentation;

    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target,
            Intent intent, int requestCode) {
        return mMTInstrumentation != null
                ? mMTInstrumentation.execStartActivity(who, contextThread, token, target, intent, requestCode)
                : ArbiterHook.platform().execStartActivity(who, contextThread, token, target, intent, requestCode, null);
    }

    @Override
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target,
            Intent intent, int requestCode, Bundle options) {
        return mMTInstrumentation != null
                ? mMTInstrumentation.execStartActivity(who, contextThread, token, target, intent, requestCode, options)
                : ArbiterHook.platform().execStartActivity(who, contextThread, token, target, intent, requestCode, options);
    }

    /**
     * At the end of the chain a fragment's start is sent as a start from the fragment's activity,
     * or from a null activity if the fragment is not attached. The result therefore comes back to
     * the activity. The platform's Fragment overloads tag the start with the fragment, so its
     * result is sent to that fragment.
     */
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Fragment target,
            Intent intent, int requestCode) {
        return mMTInstrumentation != null
                ? mMTInstrumentation.execStartActivity(who, contextThread, token, target, intent, requestCode)
                : ArbiterHook.platform().execStartActivity(who, contextThread, token,
                target == null ? null : target.getActivity(), intent, requestCode, null);
    }

    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Fragment target,
            Intent intent, int requestCode, Bundle options) {
        return mMTInstrumentation != null
                ? mMTInstrumentation.execStartActivity(who, contextThread, token, target, intent, requestCode, options)
                : ArbiterHook.platform().execStartActivity(who, contextThread, token,
                target == null ? null : target.getActivity(), intent, requestCode, options);
    }

    @Override
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, String target,
            Intent intent, int requestCode, Bundle options) {
        return mMTInstrumentation != null
                ? mMTInstrumentation.execStartActivity(who, contextThread, token, target, intent, requestCode, options)
                : ArbiterHook.platform().execStartActivity(who, contextThread, token, target, intent, requestCode, options);
    }

    @Override
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, String target,
            Intent intent, int requestCode, Bundle options, UserHandle user) {
        return mMTInstrumentation != null
                ? mMTInstrumentation.execStartActivity(who, contextThread, token, target, intent, requestCode, options, user)
                : ArbiterHook.platform().execStartActivity(who, contextThread, token, target, intent, requestCode, options, user);
    }

    /**
     * At the end of the chain the user argument is dropped and the start goes through the overload
     * without it, so it runs as the calling user. The platform's overload that takes a UserHandle
     * starts the activity as that user.
     */
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target,
            Intent intent, int requestCode, Bundle options, UserHandle user) {
        return mMTInstrumentation != null
                ? mMTInstrumentation.execStartActivity(who, contextThread, token, target, intent, requestCode, options, user)
                : ArbiterHook.platform().execStartActivity(who, contextThread, token, target, intent, requestCode, options);
    }

    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        if (mMTInstrumentation != null) {
            return mMTInstrumentation.newActivity(cl, className, intent);
        }
        Activity created = ArbiterHook.creating(className);
        return created != null ? created : super.newActivity(cl, className, intent);
    }

    @Override
    public Activity newActivity(Class<?> clazz, Context context, IBinder token, Application application, Intent intent,
            ActivityInfo info, CharSequence title, Activity parent, String id, Object lastNonConfigurationInstance)
            throws InstantiationException, IllegalAccessException {
        if (mMTInstrumentation != null) {
            return mMTInstrumentation.newActivity(clazz, context, token, application, intent, info, title, parent, id,
                    lastNonConfigurationInstance);
        }
        Activity created = ArbiterHook.creating(clazz.getName());
        return created != null ? created : super.newActivity(clazz, context, token, application, intent, info, title,
                parent, id, lastNonConfigurationInstance);
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        if (mMTInstrumentation != null) {
            mMTInstrumentation.callActivityOnCreate(activity, icicle);
        } else {
            ArbiterHook.platform().callActivityOnCreate(activity, icicle);
        }
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle, PersistableBundle persistentState) {
        if (mMTInstrumentation != null) {
            mMTInstrumentation.callActivityOnCreate(activity, icicle, persistentState);
        } else {
            ArbiterHook.platform().callActivityOnCreate(activity, icicle, persistentState);
        }
    }

    @Override
    public void callActivityOnNewIntent(Activity activity, Intent intent) {
        if (mMTInstrumentation != null) {
            mMTInstrumentation.callActivityOnNewIntent(activity, intent);
        } else {
            ArbiterHook.platform().callActivityOnNewIntent(activity, intent);
        }
    }
}
