/*
 * Lazily created lookup from network service type to a registered provider, which
 * ServiceProviderImpl consults before building a default service.
 */
package com.meituan.passport;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.passport.service.NetWorkServiceType;
import com.meituan.passport.service.ServiceTask;
import com.meituan.passport.service.ServiceProvider;

import java.util.HashMap;
import java.util.Map;

public class NetWorkServiceCache {
    private static NetWorkServiceCache instance;
    private Map<NetWorkServiceType, ServiceProvider> serviceMap = new HashMap<>();

    static {
        PaladinResources.record("bf9d9cad6cfb5cf4743305e59cd484ac");
    }

    public static NetWorkServiceCache getInstance() {
        if (instance == null) {
            instance = new NetWorkServiceCache();
        }
        return instance;
    }

    private NetWorkServiceCache() {
    }

    /**
     * Returns null when no provider is stored for the type, including a null type; otherwise the
     * provider's task is returned, which may itself be null.
     */
    public ServiceTask getService(NetWorkServiceType type) {
        ServiceProvider provider = serviceMap.get(type);
        if (provider != null) {
            return provider.getService();
        }
        return null;
    }
}
