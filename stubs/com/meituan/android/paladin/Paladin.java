package com.meituan.android.paladin;

/**
 * Stand-in for the maker's resource instrumentation (Paladin), which is not to be had. A call given a
 * key registers that key with {@link PaladinRegistry} and hands it back; a call given a resource id
 * (or an asset or library name) hands it back unchanged.
 */
public final class Paladin {

    private Paladin() {
    }

    public static String getLayoutId(String key) {
        return PaladinRegistry.register(key);
    }

    public static int getLayoutId(int id) {
        return id;
    }

    public static String layout(String key) {
        return PaladinRegistry.register(key);
    }

    public static int layout(int id) {
        return id;
    }

    public static String record(String key) {
        return PaladinRegistry.register(key);
    }

    public static int record(int id) {
        return id;
    }

    public static String register(String key) {
        return PaladinRegistry.register(key);
    }

    public static int register(int id) {
        return id;
    }

    public static String registerClass(String key) {
        return PaladinRegistry.register(key);
    }

    public static int registerClass(int id) {
        return id;
    }

    public static String resolve(String key) {
        return PaladinRegistry.register(key);
    }

    public static int resolve(int id) {
        return id;
    }

    public static String resolveAsset(String key) {
        return PaladinRegistry.register(key);
    }

    public static int resolveAsset(int id) {
        return id;
    }

    public static String resolveLibraryName(String key) {
        return PaladinRegistry.register(key);
    }

    public static int resolveLibraryName(int id) {
        return id;
    }

    public static String resolveResource(String key) {
        return PaladinRegistry.register(key);
    }

    public static int resolveResource(int id) {
        return id;
    }

    public static String trace(String key) {
        return PaladinRegistry.register(key);
    }

    public static int trace(int id) {
        return id;
    }

    public static String traceResource(String key) {
        return PaladinRegistry.register(key);
    }

    public static int traceResource(int id) {
        return id;
    }

    public static String trackLayout(String key) {
        return PaladinRegistry.register(key);
    }

    public static int trackLayout(int id) {
        return id;
    }
}
