package com.dianping.shield.debug;

/**
 * What the host of {@link DebugFragment} does when the module config is asked for again.
 */
public interface ModuleConfigReqClickCallback {
    void onModuleConfigReqClick();
}
