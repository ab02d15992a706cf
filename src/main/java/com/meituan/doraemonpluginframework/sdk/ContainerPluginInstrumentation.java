/*
 * Hooks activity creation so that an activity launched with a URI the framework recognises gets a
 * ContainerPluginManager. Each newActivity override builds a manager from the intent's data URI
 * while the global switch is on, calls onContainerPrepare2 before the activity object exists,
 * creates the activity through the superclass, and then attaches the manager. The
 * execStartActivity and onCreate callbacks only pass through to MTInstrumentation.
 * ContainerPluginEnvironment.init adds this class to ArbiterHook only when the switch is on at
 * that time.
 */
package com.meituan.doraemonpluginframework.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.os.UserHandle;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.arbiter.hook.MTInstrumentation;

/**
 * ContainerPluginMTInstrumentation
 */
public class ContainerPluginInstrumentation extends MTInstrumentation {

    static {
        PaladinResources.register("");
    }

    /**
     * The execStartActivity overloads only delegate to the superclass and add no plugin behaviour.
     */
    @Override
    public Instrumentation.ActivityResult execStartActivity(Context context, IBinder iBinder, IBinder iBinder1,
            Fragment fragment, Intent intent,
            int i) {
        return super.execStartActivity(context, iBinder, iBinder1, fragment, intent, i);
    }

    @Override
    public Instrumentation.ActivityResult execStartActivity(Context context, IBinder iBinder, IBinder iBinder1,
            String s, Intent intent, int i,
            Bundle bundle) {
        return super.execStartActivity(context, iBinder, iBinder1, s, intent, i, bundle);
    }

    @Override
    public Instrumentation.ActivityResult execStartActivity(Context context, IBinder iBinder, IBinder iBinder1,
            Fragment fragment, Intent intent,
            int i, Bundle bundle) {
        return super.execStartActivity(context, iBinder, iBinder1, fragment, intent, i, bundle);
    }

    @Override
    public Instrumentation.ActivityResult execStartActivity(Context context, IBinder iBinder, IBinder iBinder1, Activity activity,
            Intent intent, int i, Bundle bundle) {
        return super.execStartActivity(context, iBinder, iBinder1, activity, intent, i, bundle);
    }

    @Override
    public Instrumentation.ActivityResult execStartActivity(Context context, IBinder iBinder, IBinder iBinder1, Activity activity,
            Intent intent, int i) {
        return super.execStartActivity(context, iBinder, iBinder1, activity, intent, i);
    }

    @Override
    public Instrumentation.ActivityResult execStartActivity(Context context, IBinder iBinder, IBinder iBinder1, String s,
            Intent intent, int i, Bundle bundle, UserHandle userHandle) {
        return super.execStartActivity(context, iBinder, iBinder1, s, intent, i, bundle, userHandle);
    }

    @Override
    public Instrumentation.ActivityResult execStartActivity(Context context, IBinder iBinder, IBinder iBinder1, Activity activity,
            Intent intent, int i, Bundle bundle, UserHandle userHandle) {
        return super.execStartActivity(context, iBinder, iBinder1, activity, intent, i, bundle, userHandle);
    }

    /**
     * The manager is looked up and onContainerPrepare2 is called before the superclass
     * instantiates the activity, so plugin preparation runs ahead of the activity's construction.
     * Attaching has to wait until the activity object exists. Without a manager, creation is a
     * plain superclass call.
     */
    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        ContainerPluginManager containerPluginManager = getContainerPluginManager(intent);
        Activity activity;
        if (null != containerPluginManager) {
            containerPluginManager.onContainerPrepare2();
            activity = superNewActivity(cl, className, intent);
            attachContainerPluginManager(activity, containerPluginManager);
        } else {
            activity = superNewActivity(cl, className, intent);
        }
        return activity;
    }

    /**
     * Public wrapper around the superclass factory; both newActivity paths call it instead of
     * calling super directly.
     */
    public Activity superNewActivity(ClassLoader cl, String className, Intent intent) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        return super.newActivity(cl, className, intent);
    }


    /**
     * Uses the same prepare, create and attach order as the three-argument form, for the overload
     * that also receives the context, application and activity info.
     */
    @Override
    public Activity newActivity(Class<?> clazz, Context context, IBinder iBinder, Application application, Intent intent, ActivityInfo activityInfo, CharSequence charSequence, Activity activity, String s, Object o) throws InstantiationException, IllegalAccessException {
        ContainerPluginManager containerPluginManager = getContainerPluginManager(intent);
        Activity activity2;
        if (null != containerPluginManager) {
            containerPluginManager.onContainerPrepare2();
            activity2 = superNewActivity(clazz, context, iBinder, application, intent, activityInfo, charSequence, activity, s, o);
            attachContainerPluginManager(activity2, containerPluginManager);
        } else {
            activity2 = superNewActivity(clazz, context, iBinder, application, intent, activityInfo, charSequence, activity, s, o);
        }
        return activity2;
    }

    public Activity superNewActivity(Class<?> clazz, Context context, IBinder iBinder, Application application, Intent intent, ActivityInfo activityInfo, CharSequence charSequence, Activity activity, String s, Object o) throws InstantiationException, IllegalAccessException {
        return super.newActivity(clazz, context, iBinder, application, intent, activityInfo, charSequence, activity, s, o);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }


    @Override
    public void callActivityOnCreate(Activity activity, Bundle bundle) {
        super.callActivityOnCreate(activity, bundle);
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle, PersistableBundle persistentState) {
        super.callActivityOnCreate(activity, icicle, persistentState);
    }


    /**
     * Returns null, leaving the launch untouched, when the switch is off, the intent is null or
     * has no data URI, or buildContainerPluginManager2 returns null for the URI.
     */
    private static ContainerPluginManager getContainerPluginManager(Intent intent) {
        final boolean isOpen = ContainerPluginEnvironment.isContainerPluginOpen();
        Uri uri = intent != null ? intent.getData() : null;
        final java.lang.String TAG = "tryToGetContainerPluginManager(): ";
        PluginMonitor.log("ContainerPluginMTInstrumentation", TAG + "isContainerPluginOpen=" +
                isOpen + ", uriStr=" + uri);
        if (isOpen) {
            if (null != uri) {
                ContainerPluginManager containerPluginManager;
                containerPluginManager = ContainerPluginManager.buildContainerPluginManager2(uri.toString());
                if (containerPluginManager != null) {
                    // The flag is written onto the same intent used to create the activity, and
                    // only when a manager was actually built.
                    intent.putExtra("doraemon_plugin_framework_is_open", true);
                    return containerPluginManager;
                }
            }
        }
        return null;
    }

    /**
     * The manager always receives its activity. Only activities implementing
     * ContainerPluginManagerAware also get a reference back to the manager.
     */
    private static void attachContainerPluginManager(Activity activity, ContainerPluginManager containerPluginManager) {
        containerPluginManager.setActivity2(activity);
        if (activity instanceof ContainerPluginManager.ContainerPluginManagerAware) {
            ((ContainerPluginManager.ContainerPluginManagerAware) activity).setContainerPluginManager(containerPluginManager);
        }
    }
}
