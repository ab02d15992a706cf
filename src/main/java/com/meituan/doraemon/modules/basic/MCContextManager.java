/*
 * Process-wide registry that maps a key, which MCContext sets to its activity, to that MCContext.
 * The WeakHashMap drops an entry once its key is otherwise unreachable, and each method is
 * synchronized because WeakHashMap itself is not.
 */
package com.meituan.doraemon.modules.basic;

import com.meituan.android.paladin.b;

import java.util.Map;
import java.util.WeakHashMap;

@SuppressWarnings("all")
public class MCContextManager {
    private Map<Object, MCContext> contextMap;

    static {
        b.a("bf15ce86bb0649be5566a8f9f68bd8ae");
    }

    private MCContextManager() {
        contextMap = new WeakHashMap<>();
    }

    public static MCContextManager instance() {
        return SingletonInstance.instance;
    }

    /**
     * Holder class, created when instance() is first called.
     */
    private static class SingletonInstance {
        private static final MCContextManager instance = new MCContextManager();
    }

    public synchronized void put(Object key, MCContext c) {
        if (c == null || key == null) {
            return;
        }

        contextMap.put(key, c);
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
}
