package com.dianping.imagemanager.utils.lifecycle;

/**
 * Callbacks that also hear their activity resume and pause.
 */
public interface LifecycleObserver extends LifecycleCallbacks {
    void onResume();

    void onPause();
}
