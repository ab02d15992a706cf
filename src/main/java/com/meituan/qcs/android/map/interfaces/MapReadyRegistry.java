/*
 * Registers listeners and announces readiness through notifyReady. Listener declares no methods.
 */
package com.meituan.qcs.android.map.interfaces;

public interface MapReadyRegistry {
    void notifyReady();

    void addListener(Listener listener);

    interface Listener {

    }
}
