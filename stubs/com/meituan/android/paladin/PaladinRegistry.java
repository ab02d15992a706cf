package com.meituan.android.paladin;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the maker's Paladin registry: it keeps the keys that the app's classes register as
 * they load, and the application context it was started with.
 */
public final class PaladinRegistry {

    private static final Set<String> KEYS = Collections.synchronizedSet(new LinkedHashSet<String>());
    private static Context context;

    private PaladinRegistry() {
    }

    static String register(String key) {
        if (key != null) {
            KEYS.add(key);
        }
        return key;
    }

    static void init(Context appContext) {
        context = appContext;
    }
}
