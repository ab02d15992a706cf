package com.meituan.android.cipstorage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the CIP storage SDK's migrator under its readable name: moves an old store (for
 * StorageType.NORMAL, the app's plain SharedPreferences of that name) into a storage center. Keys
 * the center already holds keep their value.
 */
public class StorageMigrator {
    @SuppressWarnings("unchecked")
    public static void migrate(CIPStorageCenter target, StorageType from, String name) {
        SharedPreferences old = target.context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences into = target.preferences();
        SharedPreferences.Editor editor = into.edit();
        for (Map.Entry<String, ?> entry : old.getAll().entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (into.contains(key)) {
                continue;
            }
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Set) {
                editor.putStringSet(key, (Set<String>) value);
            }
        }
        editor.commit();
    }
}
