package com.dianping.imagemanager.utils.lifecycle;

/**
 * One activity's lifecycle, to which views add their callbacks.
 */
public interface LifecycleListener {
    void addListener(LifecycleCallbacks callbacks);

    void removeListener(LifecycleCallbacks callbacks);
}
