package com.meituan.android.mtnb;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The bridge's hand-over of objects to the screens it starts: a command keeps its listener under
 * a new key (put), puts the key in the screen's intent, and the screen takes the listener back (take).
 * Each key is taken once.
 */
public final class ObjectHolder {
    private static final Map<String, Object> HELD = new ConcurrentHashMap<>();

    private ObjectHolder() {
    }

    /** Keeps the object and gives the key to take it back with. */
    public static String put(Object object) {
        String key = UUID.randomUUID().toString();
        HELD.put(key, object);
        return key;
    }

    /** The object kept under the key, taken out; null for a key that holds none. */
    public static Object take(String key) {
        return key == null ? null : HELD.remove(key);
    }
}
