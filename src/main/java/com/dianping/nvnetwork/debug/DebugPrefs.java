/*
 * In-memory string settings for the debug screens, held by a lazily created singleton; nothing is
 * written to disk, so values last only while the process runs or until clear.
 */
package com.dianping.nvnetwork.debug;

import com.meituan.android.paladin.PaladinResources;

import java.util.HashMap;
import java.util.Map;

public class DebugPrefs {

    static {
        PaladinResources.register("561433d248459a2a182e3a0294e8c09a");
    }

    private static DebugPrefs instance;
    private final Map<String, String> values = new HashMap<>();


    public static DebugPrefs getInstance() {
        if (instance == null) {
            instance = new DebugPrefs();
        }
        return instance;
    }


    private DebugPrefs() {
    }

    public void put(String key, String value) {
        values.put(key, value);
    }


    public String get(String key) {
        return values.get(key);
    }

    /**
     * Also drops the singleton, so the next getInstance returns a fresh empty object; a caller
     * still holding the old one keeps an empty map.
     */
    public void clear() {
        values.clear();
        instance = null;
    }
}
