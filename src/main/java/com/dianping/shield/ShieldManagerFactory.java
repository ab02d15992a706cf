/*
 * Returns a new HostContextManager from every call to a(), with no caching.
 */
package com.dianping.shield;

import android.support.annotation.NonNull;

public class ShieldManagerFactory extends com.dianping.shield.bridge.b {
    public ShieldManagerFactory() {
    }

    @Override
    @NonNull
    public com.dianping.shield.manager.b a() {
        return new HostContextManager();
    }
}
