package com.meituan.android.mrn.utils;

import org.json.JSONArray;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Conversions between MRN's data forms: JSON text, JSON objects and Java objects.
 */
public final class ConversionUtil {

    private ConversionUtil() {
    }

    public static JSONObject parseJsonString(String json) throws JSONException {
        return new JSONObject(json);
    }

    public static String toJsonString(Object object) {
        return GsonProvider.getInstance().get().toJson(object);
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return GsonProvider.getInstance().get().fromJson(json, type);
    }

    /** The React map as a Java map (nested maps and arrays as maps and lists); empty for null. */
    public static Map<String, Object> toMap(ReadableMap map) {
        return map == null ? new HashMap<String, Object>() : map.toHashMap();
    }

    /** The React array as a Java list (nested maps and arrays as maps and lists); empty for null. */
    public static List<Object> toList(ReadableArray array) {
        return array == null ? new ArrayList<Object>() : array.toArrayList();
    }

    /** The bundle as a JSON object, nested bundles as objects; empty for null. */
    public static JSONObject fromBundle(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle == null) {
            return json;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            try {
                json.put(key, value instanceof Bundle ? fromBundle((Bundle) value) : JSONObject.wrap(value));
            } catch (JSONException e) {
                // a value JSON cannot hold is left out
            }
        }
        return json;
    }

    /**
     * The map as intent extras: texts, whole numbers, decimals and booleans as themselves, nested
     * maps as bundles, anything else as its text; an empty bundle for null.
     */
    @SuppressWarnings("unchecked")
    public static Bundle mapToBundle(Map<String, Object> map) {
        Bundle bundle = new Bundle();
        if (map == null) {
            return bundle;
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            String key = entry.getKey();
            if (value == null || value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Map) {
                bundle.putBundle(key, mapToBundle((Map<String, Object>) value));
            } else {
                bundle.putString(key, String.valueOf(value));
            }
        }
        return bundle;
    }

    /**
     * The object as a map, nested objects as maps and arrays as lists (JSON null as null); an
     * empty map for null.
     */
    public static Map<String, Object> convertJSONToMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJSONValue(json.opt(key)));
        }
        return map;
    }

    private static Object fromJSONValue(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return convertJSONToMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJSONValue(array.opt(i)));
            }
            return list;
        }
        return value;
    }

    /** A JSON object as a React Native map (numbers as doubles, JSON null as null). */
    public static WritableMap jsonToReact(JSONObject json) throws JSONException {
        WritableMap map = Arguments.createMap();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                map.putMap(key, jsonToReact((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, jsonToReact((JSONArray) value));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value == JSONObject.NULL) {
                map.putNull(key);
            } else {
                map.putString(key, String.valueOf(value));
            }
        }
        return map;
    }

    /** A JSON array as a React Native array. */
    public static WritableArray jsonToReact(JSONArray json) throws JSONException {
        WritableArray array = Arguments.createArray();
        for (int i = 0; i < json.length(); i++) {
            Object value = json.get(i);
            if (value instanceof JSONObject) {
                array.pushMap(jsonToReact((JSONObject) value));
            } else if (value instanceof JSONArray) {
                array.pushArray(jsonToReact((JSONArray) value));
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof Number) {
                array.pushDouble(((Number) value).doubleValue());
            } else if (value == JSONObject.NULL) {
                array.pushNull();
            } else {
                array.pushString(String.valueOf(value));
            }
        }
        return array;
    }
}
