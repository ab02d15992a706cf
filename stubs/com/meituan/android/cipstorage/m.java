package com.meituan.android.cipstorage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the maker's CIP storage SDK (its storage center under the other short name its callers
 * use): a named key-value store kept in the app's SharedPreferences. a(...) writes, b(...) reads
 * with a default, c() clears the store.
 */
public class m {

    private final SharedPreferences prefs;
    private final String name;

    private m(Context context, String name) {
        this.name = name;
        prefs = context.getApplicationContext() != null
                ? context.getApplicationContext().getSharedPreferences("cips_" + name, Context.MODE_PRIVATE)
                : context.getSharedPreferences("cips_" + name, Context.MODE_PRIVATE);
    }

    /** The store of the given name. */
    public static m a(Context context, String name) {
        return new m(context, name);
    }

    /**
     * The folder dir of the named store, under the app's cache folder for type p.a and under its
     * files folder otherwise (not yet created).
     */
    public static java.io.File a(Context context, String name, String dir, p type) {
        java.io.File base = type == p.a ? context.getCacheDir() : context.getFilesDir();
        return new java.io.File(new java.io.File(new java.io.File(base, "cips"), name), dir);
    }

    /** The app's default store. */
    public static m b(Context context) {
        return new m(context, "default");
    }

    /** The store of the given name; mode is the SDK's process mode and changes nothing here. */
    public static m a(Context context, String name, int mode) {
        return new m(context, name);
    }

    public boolean a(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }

    public boolean a(String key, int value) {
        return prefs.edit().putInt(key, value).commit();
    }

    public boolean a(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    public boolean b(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int b(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public String b(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public long b(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    /** Removes every key of the store. */
    public boolean c() {
        return prefs.edit().clear().commit();
    }

    /** The app's folder for the named store (made when missing); dir picks a subfolder. */
    public static java.io.File a(Context context, String name, String dir) {
        java.io.File folder = new java.io.File(new java.io.File(context.getFilesDir(), "cips"), name);
        if (dir != null) {
            folder = new java.io.File(folder, dir);
        }
        folder.mkdirs();
        return folder;
    }

    public boolean a(String key, long value) {
        return prefs.edit().putLong(key, value).commit();
    }

    public boolean a(String key, float value) {
        return prefs.edit().putFloat(key, value).commit();
    }

    /** A double is kept by its bits. */
    public boolean a(String key, double value) {
        return prefs.edit().putLong(key, Double.doubleToRawLongBits(value)).commit();
    }

    public boolean a(String key, java.util.Set<String> values) {
        return prefs.edit().putStringSet(key, values).commit();
    }

    /** Removes the key. */
    public boolean b(String key) {
        return prefs.edit().remove(key).commit();
    }

    /** Removes every key of the store, as c(). */
    public boolean d() {
        return c();
    }

    /** The store itself, as SharedPreferences. */
    public SharedPreferences a() {
        return prefs;
    }
    /**
     * The store of the given name opened with a data version: when the version it was last opened
     * with is lower, the listener's a() hears it, when higher its b(); the first opening tells
     * nothing. mode is the SDK's process mode and changes nothing here.
     */
    public static m a(Context context, String name, int mode, int version, ae listener) {
        m store = new m(context, name);
        int old = store.prefs.getInt(VERSION_KEY, -1);
        if (listener != null && old != -1 && old < version) {
            listener.a(store, old, version);
        } else if (listener != null && old > version) {
            listener.b(store, old, version);
        }
        store.prefs.edit().putInt(VERSION_KEY, version).commit();
        return store;
    }

    private static final String VERSION_KEY = "cips_data_version";

    /** Writes the text; the storage type changes nothing here. */
    public boolean a(String key, String value, p type) {
        return a(key, value);
    }

    /** Reads the text, or the default; the storage type changes nothing here. */
    public String b(String key, String defaultValue, p type) {
        return b(key, defaultValue);
    }

    /** Removes the key; the storage type changes nothing here. */
    public boolean b(String key, p type) {
        return b(key);
    }

    /** Removes every key of the store, as c(). */
    public boolean g() {
        return c();
    }

    /**
     * Reads the object kept under the key through the serializer; the callback hears the store
     * name, the type (p.e) and the key, and gets the object (null and false when there is none).
     */
    public <T> void a(String key, ICIPSerializer<T> serializer, ac<T> callback) {
        String text = prefs.getString(key, null);
        T value = text == null ? null : serializer.deserializeFromString(text);
        if (callback != null) {
            callback.a(value != null, name, p.e, key, value);
        }
    }

    /** Keeps the object under the key as the serializer's text; the callback hears the outcome. */
    public <T> void a(String key, T value, ICIPSerializer<T> serializer, ac<T> callback) {
        boolean ok = prefs.edit().putString(key, serializer.serializeAsString(value)).commit();
        if (callback != null) {
            callback.a(ok, name, p.e, key);
        }
    }
}
