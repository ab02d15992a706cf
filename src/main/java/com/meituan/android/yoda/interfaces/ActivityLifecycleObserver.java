package com.meituan.android.yoda.interfaces;

import android.app.Activity;
import android.os.Bundle;

/**
 * A page of the verification host that follows the host activity: its lifecycle steps besides
 * the back key and the results the host hands on (LifecycleCallback).
 */
public interface ActivityLifecycleObserver extends LifecycleCallback {

    void onActivityCreated(Activity activity, Bundle savedInstanceState);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivitySaveInstanceStated(Activity activity, Bundle outState);

    void onActivityDestroyed(Activity activity);
}
