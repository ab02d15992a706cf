/*
 * Process-wide registry of JavaScript bundle text keyed by name, kept in a static
 * ConcurrentHashMap. Registering an existing key replaces its text.
 */
package com.dianping.picassocontroller;

import com.meituan.android.paladin.b;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class JSBundleManager {
    private static Map<String, String> bundles;

    static {
        b.a("48560c8566b5359d9970a0dbbf0129ab");
        // ConcurrentHashMap allows registration and lookup from different threads, and it rejects
        // null keys and null values.
        bundles = new ConcurrentHashMap<>();
    }


    public static void registerJSBundle(String key, String jsBundle) {
        bundles.put(key, jsBundle);
    }

    public static String getJSBundle(String bundleName) {
        return bundles.get(bundleName);
    }

    public static boolean hasBundle(String bundleName) {
        return bundles.containsKey(bundleName);
    }

    public static Set<String> allJSBundles() {
        // The returned key set is a live view of the registry, not a snapshot.
        return bundles.keySet();
    }
}
