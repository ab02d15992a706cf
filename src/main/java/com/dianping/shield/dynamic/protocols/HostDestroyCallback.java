package com.dianping.shield.dynamic.protocols;

/** Told when a module's host ends (DynamicHost.destroy), to release what was bound to it. */
public interface HostDestroyCallback {
    void onDestroy(DynamicHost host);
}
