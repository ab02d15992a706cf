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

    /**
     * A file of the given channel, in the app's files folder (cache folder for the cache types);
     * its folder is made, the file itself is not.
     */
    public static java.io.File getFile(Context context, String name, String channel, StorageType type) {
        java.io.File root = type == StorageType.CACHE || type == StorageType.CACHE_USER
                ? context.getCacheDir() : context.getFilesDir();
        java.io.File dir = new java.io.File(new java.io.File(root, "cips"), channel);
        dir.mkdirs();
        return new java.io.File(dir, name);
    }

    /** A file (or folder) of the given channel, as getFile(context, name, channel, type). */
    public static java.io.File requestFile(Context context, String channel, String name, StorageType type) {
        return getFile(context, name, channel, type);
    }

    /** The store of the given name, as getInstance(context, name). */
    public static CIPStorageCenter instance(Context context, String name) {
        return getInstance(context, name);
    }

    /** The store of the given name and mode, as getInstance(context, name, mode). */
    public static CIPStorageCenter instance(Context context, String name, int mode) {
        return getInstance(context, name, mode);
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

    /** The signed-in user the user-related storage types belong to (null: none). */
    private static volatile String userId;

    public static void setUserId(String id, Context context) {
        userId = id;
    }

    // The storage type changes nothing here: each typed call is its untyped form.

    public boolean getBoolean(String key, boolean defaultValue, StorageType type) {
        return getBoolean(key, defaultValue);
    }

    public boolean setBoolean(String key, boolean value, StorageType type) {
        return setBoolean(key, value);
    }

    public int getInteger(String key, int defaultValue, StorageType type) {
        return getInteger(key, defaultValue);
    }

    public boolean setInteger(String key, int value, StorageType type) {
        return setInteger(key, value);
    }

    public long getLong(String key, long defaultValue, StorageType type) {
        return store.a().getLong(key, defaultValue);
    }

    public boolean setLong(String key, long value, StorageType type) {
        return store.a(key, value);
    }

    public float getFloat(String key, float defaultValue, StorageType type) {
        return store.a().getFloat(key, defaultValue);
    }

    public boolean setFloat(String key, float value, StorageType type) {
        return store.a(key, value);
    }

    /** A double is kept by its bits (see m). */
    public double getDouble(String key, double defaultValue, StorageType type) {
        SharedPreferences prefs = store.a();
        return prefs.contains(key) ? Double.longBitsToDouble(prefs.getLong(key, 0)) : defaultValue;
    }

    public boolean setDouble(String key, double value, StorageType type) {
        return store.a(key, value);
    }

    public boolean isExist(String key, StorageType type) {
        return contains(key);
    }

    public boolean remove(String key, StorageType type) {
        return remove(key);
    }

    public java.util.Map<String, ?> getAll(StorageType type) {
        return getAll();
    }

    public boolean clear(StorageType type) {
        return clear();
    }

    /** The object kept under the key, read back by the serializer (null when absent). */
    public <T> T getObject(String key, ICIPSerializer<T> serializer) {
        String value = store.b(key, (String) null);
        return value == null ? null : serializer.deserializeFromString(value);
    }

    /** Keeps the object under the key as the serializer writes it. */
    public <T> boolean setObject(String key, T value, ICIPSerializer<T> serializer) {
        return store.a(key, serializer.serializeAsString(value));
    }

    public <T> T getObject(String key, ICIPSerializer<T> serializer, StorageType type) {
        return getObject(key, serializer);
    }

    public <T> boolean setObject(String key, T value, ICIPSerializer<T> serializer, StorageType type) {
        return setObject(key, value, serializer);
    }

    /** As getObject, through the older untyped serializer; the caller names the object's type. */
    @SuppressWarnings("unchecked")
    public <T> T getObject(String key, StorageSerializer serializer) {
        String value = store.b(key, (String) null);
        return value == null ? null : (T) serializer.deserializeFromString(value);
    }

    /** As setObject, through the older untyped serializer. */
    public boolean setObject(String key, Object value, StorageSerializer serializer) {
        return store.a(key, serializer.serializeAsString(value));
    }
}
