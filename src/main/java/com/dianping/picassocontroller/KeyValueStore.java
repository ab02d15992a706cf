/*
 * Keeps one process-wide String map shared by all callers, such as KeyHelper.register;
 * ConcurrentHashMap lets threads read and write without extra locking, and it rejects null keys
 * and values with NullPointerException.
 */
package com.dianping.picassocontroller;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class KeyValueStore {

    static {
        com.meituan.android.paladin.b.a("48560c8566b5359d9970a0dbbf0129ab");
    }

    private static Map<String, String> store = new ConcurrentHashMap<>();

    public static void put(String key, String value) {
        store.put(key, value);
    }

    public static String get(String key) {
        return store.get(key);
    }

    public static boolean contains(String key) {
        return store.containsKey(key);
    }

    /**
     * Returns the map's live key view, which reflects later puts.
     */
    public static Set<String> keys() {
        return store.keySet();
    }
}
