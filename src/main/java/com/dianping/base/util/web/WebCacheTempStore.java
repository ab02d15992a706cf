package com.dianping.base.util.web;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Named sets of strings kept across runs (the keys of the pages' temporary cache entries).
 */
public class WebCacheTempStore {
    private static final String PREFS = "web_cache_temp";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** A copy of the set; null when none is kept. */
    public static Set<String> getStringSet(Context context, String name) {
        Set<String> set = prefs(context).getStringSet(name, null);
        return set == null ? null : new HashSet<>(set);
    }

    public static void setStringSet(Context context, String name, Set<String> set) {
        prefs(context).edit().putStringSet(name, new HashSet<>(set)).apply();
    }

    public static void removeStringSet(Context context, String name) {
        prefs(context).edit().remove(name).apply();
    }
}
