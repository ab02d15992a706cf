package com.meituan.android.yoda.model;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Data a verification keeps while it runs (what the server sent for one step, for the next), by
 * name. Emptied when the verification ends.
 */
public final class ModelRegistry {

    private static final ConcurrentHashMap<String, Object> MODELS = new ConcurrentHashMap<>();

    private ModelRegistry() {
    }

    public static void put(String name, Object model) {
        if (name != null && model != null) {
            MODELS.put(name, model);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String name) {
        return name == null ? null : (T) MODELS.get(name);
    }

    public static void clearAll() {
        MODELS.clear();
    }
}
