/*
 * Holds one shared GsonBuilder and the Gson built from it, with Long values serialized as JSON
 * strings. Adapters must be added before the first build() or get(), because a later adapter
 * reaches the Gson only when build() is called again.
 */
package com.meituan.android.mrn.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;
import com.meituan.android.paladin.PaladinResources;

import java.lang.reflect.Type;

public class GsonProvider {
    private final GsonBuilder gsonBuilder;
    private Gson gson;

    static {
        PaladinResources.register("abdb81f5f1904ed4e09d3c9bb7cd058a");
    }

    private GsonProvider() {
        gsonBuilder = new GsonBuilder();
    }

    private static GsonProvider provider;

    /**
     * Synchronized, so concurrent first calls create a single instance.
     */
    public static synchronized GsonProvider getInstance() {
        if (provider == null) {
            provider = new GsonProvider();
        }
        return provider;
    }

    public void addGsonAdapter(Type type, Object adapter) {
        gsonBuilder.registerTypeAdapter(type, adapter);
    }

    /**
     * Each call makes a new Gson from the builder, with every adapter added so far.
     */
    public void build() {
        //Long 类型序列化为字符串
        gson = gsonBuilder.setLongSerializationPolicy(LongSerializationPolicy.STRING).create();
    }

    public Gson get() {
        if (gson == null) {
            build();
        }
        return gson;
    }
}
