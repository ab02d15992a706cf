package com.meituan.android.paladin;

/**
 * Stand-in for the maker's resource instrumentation (Paladin), which is not to be had. A call given a
 * key registers that key with {@link PaladinRegistry} and hands it back; a call given a resource id
 * (or an asset or library name) hands it back unchanged.
 */
public final class PaladinResources {

    private PaladinResources() {
    }

    public static String a(String key) {
        return PaladinRegistry.register(key);
    }

    public static int a(int id) {
        return id;
    }

    public static String getLayout(String key) {
        return PaladinRegistry.register(key);
    }

    public static int getLayout(int id) {
        return id;
    }

    public static String getLayoutId(String key) {
        return PaladinRegistry.register(key);
    }

    public static int getLayoutId(int id) {
        return id;
    }

    public static String getResId(String key) {
        return PaladinRegistry.register(key);
    }

    public static int getResId(int id) {
        return id;
    }

    public static String getResourceId(String key) {
        return PaladinRegistry.register(key);
    }

    public static int getResourceId(int id) {
        return id;
    }

    public static String init(String key) {
        return PaladinRegistry.register(key);
    }

    public static int init(int id) {
        return id;
    }

    public static String layout(String key) {
        return PaladinRegistry.register(key);
    }

    public static int layout(int id) {
        return id;
    }

    public static String load(String key) {
        return PaladinRegistry.register(key);
    }

    public static int load(int id) {
        return id;
    }

    public static String mapResource(String key) {
        return PaladinRegistry.register(key);
    }

    public static int mapResource(int id) {
        return id;
    }

    public static String mark(String key) {
        return PaladinRegistry.register(key);
    }

    public static int mark(int id) {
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

    public static String resolveId(String key) {
        return PaladinRegistry.register(key);
    }

    public static int resolveId(int id) {
        return id;
    }

    public static String resolveLayout(String key) {
        return PaladinRegistry.register(key);
    }

    public static int resolveLayout(int id) {
        return id;
    }

    public static String resolveLayoutId(String key) {
        return PaladinRegistry.register(key);
    }

    public static int resolveLayoutId(int id) {
        return id;
    }

    public static String resolveName(String key) {
        return PaladinRegistry.register(key);
    }

    public static int resolveName(int id) {
        return id;
    }

    public static String resolveResource(String key) {
        return PaladinRegistry.register(key);
    }

    public static int resolveResource(int id) {
        return id;
    }

    public static String resource(String key) {
        return PaladinRegistry.register(key);
    }

    public static int resource(int id) {
        return id;
    }

    public static String trace(String key) {
        return PaladinRegistry.register(key);
    }

    public static int trace(int id) {
        return id;
    }

    public static String track(String key) {
        return PaladinRegistry.register(key);
    }

    public static int track(int id) {
        return id;
    }

    public static String trackResource(String key) {
        return PaladinRegistry.register(key);
    }

    public static int trackResource(int id) {
        return id;
    }

    public static void init(android.content.Context context) {
        PaladinRegistry.init(context);
    }
}
