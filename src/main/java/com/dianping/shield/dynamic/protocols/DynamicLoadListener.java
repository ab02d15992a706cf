package com.dianping.shield.dynamic.protocols;

/**
 * A module's chassis that wants to know when its engine environment has loaded the module's
 * script.
 */
public interface DynamicLoadListener {
    void onLoadCompleted();
}
