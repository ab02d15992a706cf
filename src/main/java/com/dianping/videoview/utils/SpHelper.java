/*
 * Reads and writes single values in one private SharedPreferences file. It chooses the typed
 * accessor by the runtime type of the value or the default.
 */
package com.dianping.videoview.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The video module's small settings (SharedPreferences "videoview"), each read and written with
 * the type of the value given.
 */
public class SpHelper {
    private static final String NAME = "videoview";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** The stored value, or defaultValue when none is stored; its type is defaultValue's. */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = preferences(context);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            // Floats and doubles are kept as text, the form put() writes them in: 1.5f is saved as
            // "1.5" and read back with Float.valueOf.
            String stored = sp.getString(key, null);
            return stored == null ? defaultValue : Float.valueOf(stored);
        } else if (defaultValue instanceof Double) {
            String stored = sp.getString(key, null);
            return stored == null ? defaultValue : Double.valueOf(stored);
        }
        // Strings and any other type come back as text, with the default converted through
        // toString().
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Float, Double and other types are saved through toString(). A null value passed to
            // putString removes the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply() updates memory at once and writes to disk in the background, without reporting
        // failure.
        editor.apply();
    }
}
