/*
 * Holds JSON objects in memory under string keys, shared through the lazily created instance from
 * getInstance; callers make a key with generateKey, put an object under it and later get or remove
 * it by that key.
 */
package com.dianping.picassomodule.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class JsonCache {
    private static JsonCache instance;
    private Map<String, JSONObject> entries;

    static {
        com.meituan.android.paladin.b.a("0bbad713f31ba04087536eb364224b1d");
    }

    public JsonCache() {
        this.entries = new HashMap<>();
    }

    public static JsonCache getInstance() {
        if (instance == null) {
            instance = new JsonCache();
        }
        return instance;
    }

    public void put(String cacheId, JSONObject json) {
        entries.put(cacheId, json);
    }

    public JSONObject get(String cacheId) {
        // Null or empty keys find nothing and return null without touching the map.
        if (TextUtils.isEmpty(cacheId)) {
            return null;
        }
        return entries.get(cacheId);
    }

    public void remove(String cacheId) {
        if (TextUtils.isEmpty(cacheId)) {
            return;
        }
        entries.remove(cacheId);
    }

    public String generateKey() {
        return "PMCache_" + UUID.randomUUID().toString();
    }
}
