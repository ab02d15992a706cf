/*
 * Implements every Application.ActivityLifecycleCallbacks method with an empty body, so a subclass
 * registered with the application overrides only the events it needs.
 */
package com.meituan.android.uitool.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Activity life-cycle callbacks that do nothing, for a listener to take only the ones it needs. */
public class ActivityCallbacksAdapter implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    /**
     * Writes nothing to outState, so an activity's saved state is unchanged unless a subclass adds
     * to it.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
