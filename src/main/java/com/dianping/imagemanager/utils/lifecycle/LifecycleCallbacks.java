package com.dianping.imagemanager.utils.lifecycle;

/**
 * What a view hears of its activity's lifecycle: started, stopped, destroyed.
 */
public interface LifecycleCallbacks {
    void onStart();

    void onStop();

    void onDestroy();
}
