/*
 * Holds one process-wide string-to-string map in a ConcurrentHashMap, so any thread can read and
 * write it without extra locking.
 */
package com.dianping.quakerbird.controller;

import com.meituan.android.paladin.b;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ModuleNameRegistry {
    private static Map<String, String> values;

    static {
        b.a("d6bb412c8cd074bc18347f4df702f2c4");
        values = new ConcurrentHashMap<>();
    }

    public static void putValue(String key, String value) {
        // ConcurrentHashMap rejects null, so a null key or value throws NullPointerException.
        values.put(key, value);
    }

    public static String getValue(String key) {
        return values.get(key);
    }

    public static Set<String> keys() {
        // This is the map's live key view, not a snapshot, so later puts show through it.
        return values.keySet();
    }
}
