package com.dianping.titans.service;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The offline bundles' helpers: JSON of their configs (all fields), a folder name for a scope,
 * and the type of a bundled resource.
 */
public final class BundleUtils2 {
    private static final Gson GSON = new Gson();

    private BundleUtils2() {
    }

    /** Null for empty or malformed JSON. */
    public static Object fromJson(String json, Type type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    /** The scope as a folder name: its MD5. */
    public static String toSafeName(String scope) {
        return Util.getUrlMD5Safe(scope);
    }

    /** HTML for a page, else the type of the url's extension. */
    public static String mimeType(String url, boolean isHtml) {
        return Util.getDefaultMime(url, isHtml);
    }
}
