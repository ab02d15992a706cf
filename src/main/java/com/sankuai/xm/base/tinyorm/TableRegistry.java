/*
 * Caches, for each entity class, the reflectively loaded proxy and the table description that
 * proxy builds from a fresh instance. Both caches also store null results, so a class without a
 * proxy is looked up only once. Every method locks the registry, and getTableInfo calls getProxy
 * while holding the same lock.
 */
package com.sankuai.xm.base.tinyorm;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the TableProxy of an entity class (the class named after it with "$$TableProxy") and the
 * TableInfo it describes, and keeps both once found. Classes without a proxy give null.
 */
public class TableRegistry {
    private static final String PROXY_SUFFIX = "$$TableProxy";

    private final Map<Class<?>, TableProxy> proxies = new HashMap<>();
    private final Map<Class<?>, TableInfo> tableInfos = new HashMap<>();

    public synchronized TableProxy getProxy(Object obj) {
        return obj == null ? null : getProxy(obj.getClass());
    }

    public synchronized TableProxy getProxy(Class<?> entityClass) {
        if (entityClass == null) {
            return null;
        }
        if (proxies.containsKey(entityClass)) {
            return proxies.get(entityClass);
        }
        TableProxy proxy = null;
        try {
            // The proxy class is loaded and initialized through the entity's own class loader. A
            // missing class or an inaccessible no-argument constructor is caught and cached as
            // null.
            Class<?> proxyClass = Class.forName(entityClass.getName() + PROXY_SUFFIX, true, entityClass.getClassLoader());
            proxy = (TableProxy) proxyClass.newInstance();
        } catch (Exception e) {
            proxy = null;
        }
        proxies.put(entityClass, proxy);
        return proxy;
    }

    @SuppressWarnings("unchecked")
    public synchronized TableInfo getTableInfo(Class<?> entityClass) {
        if (entityClass == null) {
            return null;
        }
        if (tableInfos.containsKey(entityClass)) {
            return tableInfos.get(entityClass);
        }
        TableInfo info = null;
        TableProxy proxy = getProxy(entityClass);
        if (proxy != null) {
            try {
                // create is given a new default instance, so the entity class itself also needs a
                // no-argument constructor. Any failure here caches null for the class.
                info = proxy.create(entityClass.newInstance());
            } catch (Exception e) {
                info = null;
            }
        }
        tableInfos.put(entityClass, info);
        return info;
    }
}
