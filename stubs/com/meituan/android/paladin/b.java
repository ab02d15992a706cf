package com.meituan.android.paladin;

/**
 * Stand-in for the maker's resource instrumentation (Paladin), which is not to be had. A call given a
 * key registers that key with {@link PaladinRegistry} and hands it back; a call given a resource id
 * (or an asset or library name) hands it back unchanged.
 */
public final class b {

    private b() {
    }

    public static String a(String key) {
        return PaladinRegistry.register(key);
    }

    public static int a(int id) {
        return id;
    }

    public static String b(String key) {
        return PaladinRegistry.register(key);
    }

    public static int b(int id) {
        return id;
    }
}
