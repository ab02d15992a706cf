/*
 * Wraps one shared Gson instance with default settings for serializing and parsing; Gson instances
 * are thread-safe, so the static one can be reused from any thread.
 */
package com.meituan.android.hplus.overwatch.track.util;

import com.google.gson.Gson;

public final class JsonUtil2 {
    private static Gson gson;

    static {
        com.meituan.android.paladin.b.a("e14621e931dabcddc6e4047768a0fc1a");
        gson = new Gson();
    }

    private JsonUtil2() {
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        // Following Gson, a null or empty string returns null, and malformed JSON throws
        // JsonSyntaxException.
        return gson.fromJson(json, clazz);
    }

}
