/*
 * Stores one shared Context that the provider classes in this package pass to the libraries they
 * wrap.
 */
package com.meituan.android.singleton;

import android.content.Context;

import com.meituan.android.paladin.PaladinResources;

public class ContextHolder {

    /**
     * Volatile for cross-thread visibility; this is null until setContext runs, and each call
     * replaces the previous value.
     */
    private static volatile Context context;

    public static void setContext(Context context) {
        ContextHolder.context = context;
    }

    public static Context getContext() {
        return context;
    }

    static {
        PaladinResources.register("a76323f753ea5e4ed5373f1758670c1a");
    }
}
