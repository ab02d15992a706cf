/*
 * Builds one Gson per process, with ImageJsonDeserializer registered for ImageData, and hands it
 * out through a lazily created singleton. RetrofitFactory uses this Gson for its JSON converter.
 */
package com.sankuai.meituan.android.knb.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sankuai.meituan.android.knb.image.ImageData;

class GsonProvider {
    /**
     * Volatile so that the double-checked locking in getInstance gives other threads a fully
     * constructed instance.
     */
    private static volatile GsonProvider instance;

    private final GsonBuilder gsonBuilder;
    private final Gson gson;

    static {
        com.meituan.android.paladin.b.a("ee5c8639cf76046deca621f3e7bf472c");
    }

    private GsonProvider() {
        gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(ImageData.class, new ImageJsonDeserializer());
        gson = gsonBuilder.create();
    }

    public static GsonProvider getInstance() {
        if (instance == null) {
            synchronized (GsonProvider.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building an instance.
                if (instance == null) {
                    instance = new GsonProvider();
                }
            }
        }
        return instance;
    }

    public Gson getGson() {
        return gson;
    }
}
