package com.meituan.passport.module;

/**
 * Told when the state of a passport module it is bound to changes.
 */
public interface ModuleDelegate {

    void onStateChanged(boolean state);
}
