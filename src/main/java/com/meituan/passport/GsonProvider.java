/*
 * Lazily created holder for one process-wide Gson built from a private GsonBuilder; getGson builds
 * it on first use.
 */
package com.meituan.passport;

import android.support.annotation.RestrictTo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.meituan.android.paladin.PaladinResources;

@RestrictTo({RestrictTo.Scope.LIBRARY_GROUP})
public class GsonProvider {
    private static GsonProvider instance = null;
    private Gson gson;
    private final GsonBuilder gsonBuilder = new GsonBuilder();

    static {
        PaladinResources.record("25a6718530df31fe473d66d4874594d1");
    }

    // The method lock and the inner class lock are the same monitor, so only one instance is ever
    // created.
    public static synchronized GsonProvider getInstance() {
        GsonProvider gsonProvider;
        synchronized (GsonProvider.class) {
            if (instance == null) {
                instance = new GsonProvider();
            }
            gsonProvider = instance;
        }
        return gsonProvider;
    }

    private GsonProvider() {
    }

    // Each call replaces the held Gson with a new one from the same builder.
    public void init() {
        this.gson = this.gsonBuilder.create();
    }

    // A null Gson triggers init, so callers need not call init first.
    public Gson getGson() {
        if (this.gson == null) {
            init();
        }
        return this.gson;
    }
}
