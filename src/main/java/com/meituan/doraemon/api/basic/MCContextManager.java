/*
 * Process-wide registry mapping a key, which MCContext's lifecycle sets to its activity, to that
 * MCContext. Keys are held weakly, so an entry can vanish once its key is collected even without
 * remove. All access is synchronized on the single instance, and null keys or contexts are
 * ignored.
 */
package com.meituan.doraemon.api.basic;

import com.meituan.android.paladin.PaladinResources;

import java.util.Map;
import java.util.WeakHashMap;

public class MCContextManager {
    private Map<Object, MCContext> contextMap = new WeakHashMap<>();

    static {
        PaladinResources.record("0eba9ee600af3ea97548c82d1ba9c0b6");
    }

    private MCContextManager() {
    }

    public static MCContextManager instance() {
        return SingletonInstance.instance;
    }

    public synchronized void put(Object key, MCContext context) {
        if (context == null || key == null) {
            return;
        }

        contextMap.put(key, context);
    }

    public synchronized void remove(Object key) {
        if (key == null) {
            return;
        }

        contextMap.remove(key);
    }

    public synchronized MCContext get(Object key) {
        if (key == null) {
            return null;
        }
        return contextMap.get(key);
    }

    /**
     * Holder idiom: the JVM creates the instance on the first call to instance(), and class
     * initialisation makes that thread-safe.
     */
    private static class SingletonInstance {
        private static final MCContextManager instance = new MCContextManager();
    }
}
