/*
 * Keeps JSON objects in an in-memory map under string keys, shared through a lazily created
 * instance, and makes random keys for callers that need a fresh one.
 */
package com.dianping.picassomodule.utils;

import android.text.TextUtils;

import com.meituan.android.paladin.b;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class PMCacheManager {
    /**
     * Created on first getInstance call; the public constructor still allows separate caches.
     */
    private static PMCacheManager instance;
    private Map<String, JSONObject> mapCache;

    static {
        b.a("0bbad713f31ba04087536eb364224b1d");
    }

    public PMCacheManager() {
        mapCache = new HashMap<>();
    }

    public static PMCacheManager getInstance() {
        if(instance == null) {
            instance = new PMCacheManager();
        }
        return instance;
    }

    /**
     * Any key is stored, but get and remove treat an empty or null key as absent, so such an entry
     * cannot be read or removed through them.
     */
    public void set(String key, JSONObject value) {
        mapCache.put(key, value);
    }

    public JSONObject get(String key) {
        if(TextUtils.isEmpty(key)) {
            return null;
        }
        return mapCache.get(key);
    }

    public void remove(String key) {
        if(TextUtils.isEmpty(key)) {
            return;
        }
        mapCache.remove(key);
    }

    public String uniqueIdentifier() {
        // Produces keys like "PMCache_" followed by a random UUID string.
        return "PMCache" + '_' + UUID.randomUUID().toString();
    }
}
