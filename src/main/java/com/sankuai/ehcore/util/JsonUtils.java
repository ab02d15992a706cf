/*
 * Wraps Gson so that malformed or unexpected input yields a fallback value instead of an
 * exception. parseJson returns a JsonNull, the typed getters return the caller's default, array
 * and map conversion return empty containers, and member lookup returns null. The three typed
 * getters share one private routine chosen by a numeric type code, and their failures are logged
 * through EhLogger.
 */
package com.sankuai.ehcore.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sankuai.ehcore.tools.EhLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * JSON相关的工具类。
 */

public final class JsonUtils {
    static {
        com.meituan.android.paladin.b.a("22ee714ed2df4382ffe679ea97b6f7f7");
    }

    private JsonUtils() {

    }

    private static JsonParser parser;

    public static JsonParser getParser() {
        return parser == null ? new JsonParser() : parser;
    }

    /**
     * 将JSON字符串解析为JsonElement。
     */
    public static JsonElement parseJson(String code) {
        // Any parse exception is caught and replaced by a JsonNull, so callers can test isJsonNull
        // instead of catching.
        try {
            return getParser().parse(code);
        } catch (Exception e) {
            return new JsonNull();
        }
    }

    /**
     * 将JsonElement转为boolean，转换失败时返回默认值。
     */
    public static Boolean getBooleanOr(JsonElement js, boolean defaultRet) {
        return getPrimitiveOr(js, defaultRet, 3);
    }

    /**
     * 将JsonElement转为int，转换失败时返回默认值。
     */
    public static int getIntOr(JsonElement js, int defaultRet) {
        return getPrimitiveOr(js, defaultRet, 2);
    }

    /**
     * 将JsonElement转为String，转换失败时返回默认值。
     */
    public static String getStringOr(JsonElement js, String defaultRet) {
        return getPrimitiveOr(js, defaultRet, 1);
    }

    /**
     * 将JsonElement转为JsonArray，转换失败时返回空的JsonArray。
     */
    public static JsonArray getJsonArrayOr(JsonElement js) {
        if (js == null || !js.isJsonArray()) {
            return new JsonArray();
        } else {
            return js.getAsJsonArray();
        }
    }

    /**
     * 将JsonObject转换为map。
     */
    public static Map<String, JsonElement> toMap(JsonElement element) {
        // A new HashMap is always returned; it holds the object's own JsonElement values. Null or
        // non-object input gives an empty map.
        HashMap<String, JsonElement> ret = new HashMap<>();
        if (element != null && element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            Set<Map.Entry<String, JsonElement>> entrySet = object.entrySet();
            for (Map.Entry<String, JsonElement> entry : entrySet) {
                ret.put(entry.getKey(), entry.getValue());
            }
        }
        return ret;
    }

    /**
     * 获取JsonObject中属性。
     */
    public static JsonElement getMember(JsonElement element, String path) {
        // Scans only the top-level entries and compares path with each key as one whole string,
        // with no nesting or dots interpreted. Null input, a non-object or an absent key all give
        // null.
        if (element == null) {
            return null;
        }
        if (element.isJsonObject()) {
            Set<Map.Entry<String, JsonElement>> entries = element.getAsJsonObject().entrySet();
            for (Map.Entry<String, JsonElement> entry : entries) {
                if (entry.getKey().equals(path)) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    /**
     * 将JsonElement转为JsonType，转换失败时返回默认值。
     *
     * @param type       表示要转换的类型。1-String，2-int，3-boolean。
     * @param <JsonType> 表示数据类型。
     */
    @SuppressWarnings("unchecked")
    private static <JsonType> JsonType getPrimitiveOr(JsonElement element, JsonType defaultRet, int type) {
        // Objects, arrays, JsonNull and null return the default before any conversion is tried.
        try {
            if (element == null || !element.isJsonPrimitive()) {
                return defaultRet;
            }
            // Each public wrapper passes the code that matches its default's type, so the
            // unchecked cast agrees. A failed conversion such as getAsInt on "abc" throws
            // NumberFormatException, which is logged, and the default is returned.
            switch (type) {
                case 1:
                    return (JsonType) element.getAsString();
                case 2:
                    return (JsonType) Integer.valueOf(element.getAsInt());
                case 3:
                    return (JsonType) Boolean.valueOf(element.getAsBoolean());
                default:
                    return defaultRet;
            }
        } catch (Exception e) {
            EhLogger.logError(e.getMessage());
            return defaultRet;
        }
    }
}
