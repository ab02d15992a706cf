package com.meituan.android.cipstorage;

/**
 * Stand-in for the CIP storage SDK's migrator: moves an old store into a storage center. The
 * stand-in store already lives in the app's SharedPreferences, so there is nothing to move. Also
 * the compat view of a storage (a(m)).
 */
public class s {
    private final m storage;

    private s(m storage) {
        this.storage = storage;
    }

    public static void a(m target, p from, String name) {
    }

    /**
     * Moves an old folder of a storage center's files (the channel's dir, of the given type) into
     * the center; the stand-in's files already live where the center keeps them.
     */
    public static void a(android.content.Context context, String channel, p from, String dir) {
    }

    /**
     * The storage seen through the SDK's compat view, whose calls also name the old preferences
     * file a key came from; the stand-in keeps every key in the storage itself.
     */
    public static s a(m storage) {
        return new s(storage);
    }

    public boolean a(String key, java.util.Set<String> values, String oldName) {
        return storage.a(key, values);
    }

    public boolean a(String key, int value, String oldName) {
        return storage.a(key, value);
    }

    public boolean b(String key, String oldName) {
        return storage.b(key);
    }

    public int b(String key, int defaultValue, String oldName) {
        return storage.b(key, defaultValue);
    }

    public boolean b(String key, boolean defaultValue, String oldName) {
        return storage.b(key, defaultValue);
    }
}
