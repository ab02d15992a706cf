package com.meituan.android.cipstorage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the CIP storage SDK's storage center under its readable name: the same named
 * key-value store as m (kept in the app's SharedPreferences).
 */
public class CIPStorageCenter {

    private final m store;
    /** The application context, where the old stores a StorageMigrator moves in live. */
    final Context context;

    private CIPStorageCenter(Context context, m store) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.store = store;
    }

    public static CIPStorageCenter getInstance(Context context, String name) {
        return new CIPStorageCenter(context, m.a(context, name, 2));
    }

    /** The store of the given name; mode is the SDK's process mode and changes nothing here. */
    public static CIPStorageCenter getInstance(Context context, String name, int mode) {
        return new CIPStorageCenter(context, m.a(context, name, mode));
    }

    /** The named store, as getInstance. */
    public static CIPStorageCenter getStorage(Context context, String name, int mode) {
        return getInstance(context, name, mode);
    }

    /** The store itself, as SharedPreferences. */
    SharedPreferences preferences() {
        return store.a();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return store.b(key, defaultValue);
    }

    public boolean putBoolean(String key, boolean value) {
        return store.a(key, value);
    }

    public boolean putInt(String key, int value) {
        return store.a(key, value);
    }

    public boolean putString(String key, String value) {
        return store.a(key, value);
    }

    public int getInteger(String key, int defaultValue) {
        return store.b(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return store.b(key, defaultValue);
    }

    /** The store of the given name, as getInstance(context, name). */
    public static CIPStorageCenter instance(Context context, String name) {
        return getInstance(context, name);
    }

    public boolean setBoolean(String key, boolean value) {
        return store.a(key, value);
    }

    public boolean setInteger(String key, int value) {
        return store.a(key, value);
    }

    public boolean setString(String key, String value) {
        return store.a(key, value);
    }

    /** As setString(key, value); the storage type changes nothing here. */
    public boolean setString(String key, String value, StorageType type) {
        return store.a(key, value);
    }

    /** As getString(key, defaultValue); the storage type changes nothing here. */
    public String getString(String key, String defaultValue, StorageType type) {
        return store.b(key, defaultValue);
    }

    public boolean contains(String key) {
        return store.a().contains(key);
    }

    public boolean remove(String key) {
        return store.b(key);
    }

    public java.util.Map<String, ?> getAll() {
        return store.a().getAll();
    }

    public boolean clear() {
        return store.c();
    }
}
