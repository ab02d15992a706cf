/*
 * LifecycleRegistry calls these when the first activity starts and the last stops.
 */
package com.meituan.metrics.lifecycle;

public interface LifecycleListener {

    void onForeground();

    void onBackground();
}
