/*
 * Resolves a service class to its first implementation from ServiceLoader and caches it
 * statically, so later lookups skip loading. Misses are logged and passed to an optional error
 * reporter.
 */
package com.sankuai.meituan.kernel;

import android.os.Bundle;
import android.util.Log;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceLocator {

    static {
        PaladinResources.record("50c2c41f1fe99ebc18bfe14e98961093");
    }

    private static ErrorReporter errorReporter = null;
    /**
     * Holds only non-null first implementations, keyed by the requested class.
     */
    private static Map<Class, Object> serviceCache = new ConcurrentHashMap<>();

    /**
     * Returns the first registered implementation of the service, caching it.
     * Returns null and reports an error if no implementation is found.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> serviceClass) {
        T obj = (T) serviceCache.get(serviceClass);
        if (obj != null) {
            return obj;
        }
        // The per-class lock plus the recheck stops concurrent first lookups from loading the same
        // service twice.
        synchronized (serviceClass) {
            if (!serviceCache.containsKey(serviceClass)) {
                final List<T> list = ServiceLoader.loadServices(serviceClass, null);
                // A miss is not cached, so each later call retries loading and reports again.
                if (list.isEmpty() || list.get(0) == null) {
                    reportError("Service not found", new RuntimeException("Service not found"));
                    Log.e("MKernel", "ERROR_NOT_FOUND: " + serviceClass.getName());
                    return null;
                }
                serviceCache.put(serviceClass, list.get(0));
            }
            return (T) serviceCache.get(serviceClass);
        }
    }

    private static void reportError(String msg, Throwable tr) {
        // With no reporter set, failures are only logged.
        if (errorReporter != null) {
            final Bundle data = new Bundle();
            data.putString("key_msg", msg);
            errorReporter.report(tr, data);
        }
    }
}
