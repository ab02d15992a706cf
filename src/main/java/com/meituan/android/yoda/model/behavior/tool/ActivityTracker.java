/*
 * Tracks the application and the foreground activity and keeps one SensorHelper feeding
 * accelerometer data while monitoring is on. startMonitoring stores the application the first time
 * and updates a weak reference to the current activity. It then stops any existing helper, starts
 * a new one for the activity and registers lifecycle callbacks once. From then on each resumed
 * activity becomes the current one. stopMonitoring only stops the sensor, while reset stops it,
 * unregisters the callbacks and clears the static state.
 */
package com.meituan.android.yoda.model.behavior.tool;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.util.ActivityStateUtil;

import java.lang.ref.WeakReference;

public class ActivityTracker {

    static {
        PaladinResources.register("2571c8edec80a5e18c1ab700b024afa6");
    }

    /**
     * At most one helper is kept, so only one accelerometer listener stays registered through this
     * class.
     */
    private static SensorHelper sensorHelper = null;
    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks = null;
    private static Application application = null;
    /**
     * Weak, so tracking an activity never keeps it alive after it is destroyed.
     */
    private static WeakReference<Activity> currentActivity = null;

    public static void startMonitoring(Activity activity) {
        // Finished or destroyed activities are ignored so no sensor listener is attached to an
        // activity that is going away.
        if (ActivityStateUtil.isFinishedOrDestroyed(activity)) {
            return;
        }

        if (application == null) {
            // Kept from the first activity seen; later calls keep that value until reset.
            application = activity.getApplication();
        }

        updateCurrentActivity(activity);

        if (sensorHelper != null) {
            if (activity.getClass().getName().equalsIgnoreCase(sensorHelper.activityName)) {
                return;
            }
            // The previous helper is stopped before being replaced so its listener is not left
            // registered.
            sensorHelper.stopListening();
        }

        sensorHelper = new SensorHelper();
        sensorHelper.startListening(activity);

        // Guarded inside, so repeated startMonitoring calls register the callbacks only once.
        registerLifecycle(application);
    }

    public static void stopMonitoring(Activity activity) {
        if (ActivityStateUtil.isFinishedOrDestroyed(activity)) {
            return;
        }

        // The helper is kept, so a later startMonitoring stops it again before replacing it.
        if (sensorHelper != null) {
            sensorHelper.stopListening();
        }
    }


    public static Activity getCurrentActivity() {
        // Null before any monitoring, after reset, or once the activity has been collected.
        return currentActivity == null ? null : currentActivity.get();
    }


    public static Application getApplication() {
        return application;
    }


    private static void updateCurrentActivity(Activity activity) {
        if (currentActivity != null) {
            // Passing the same instance again is a no-op and keeps the existing reference.
            if (activity == currentActivity.get()) {
                return;
            }
            currentActivity.clear();
        }
        currentActivity = new WeakReference<>(activity);
    }


    private static void registerLifecycle(Application application) {
        // A second registration would deliver every callback twice, so the first callbacks object
        // is kept until reset removes it.
        if (lifecycleCallbacks != null) {
            return;
        }

        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only resume is handled, so the current activity follows whatever comes to the
                // front, including activities never passed to startMonitoring.
                updateCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };

        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }


    public static void reset() {
        if (sensorHelper != null) {
            sensorHelper.stopListening();
            sensorHelper = null;
        }

        if (lifecycleCallbacks != null) {
            if (application != null) {
                // Unregistering needs the same application the callbacks were registered on, which
                // is why application is only cleared at the end.
                application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            }
            lifecycleCallbacks = null;
        }

        if (currentActivity != null) {
            // A reference whose activity was already collected is left in place, and
            // getCurrentActivity reports it as null.
            if (currentActivity.get() != null) {
                currentActivity.clear();
                currentActivity = null;
            }
        }

        application = null;
    }
}
