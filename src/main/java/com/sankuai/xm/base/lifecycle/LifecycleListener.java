package com.sankuai.xm.base.lifecycle;

import android.app.Activity;

/**
 * Told of the lifecycle of the activity a LifecycleFragment is attached to.
 */
public interface LifecycleListener {
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);
}
