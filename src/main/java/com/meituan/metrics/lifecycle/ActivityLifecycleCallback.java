/*
 * Activity events LifecycleRegistry forwards: created, resumed and paused, each with its activity.
 */
package com.meituan.metrics.lifecycle;

import android.app.Activity;

public interface ActivityLifecycleCallback {

    void onActivityCreated(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);
}
