/*
 * Keeps a process-wide registry of JavaScript bundle text keyed by bundle name, held in a
 * concurrent map so threads can register and look up bundles at the same time.
 */
package com.dianping.quakerbird.controller;

import com.meituan.android.paladin.b;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class JSBundleManager {
    private static Map<String, String> bundles = new ConcurrentHashMap<>();

    static {
        b.a("d6bb412c8cd074bc18347f4df702f2c4");
    }

    public static void registerJSBundle(String bundleName, String content) {
        bundles.put(bundleName, content);
    }

    public static String getJSBundle(String bundleName) {
        return bundles.get(bundleName);
    }

    public static Set<String> allJSBundles() {
        // Returns the map's live key view, so bundles registered later appear in it.
        return bundles.keySet();
    }

}
