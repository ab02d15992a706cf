/*
 * Lazily builds one process-wide Retrofit converter factory, backed by a Gson that decodes
 * ShareShortUrlResult through ShareResponseDeserializer.
 */
package com.sankuai.android.share.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

public class ConverterFactoryHolder {

    static {
        com.meituan.android.paladin.b.a("bdf593ddc3c9f8eb02dbe56a0c194b24");
    }

    private static volatile Converter.Factory converterFactory;

    public static Converter.Factory getConverterFactory() {
        // Double-checked locking: the volatile field lets callers skip the lock once it is set,
        // and the second check inside the lock stops two threads from both creating a factory.
        if (converterFactory == null) {
            synchronized (ConverterFactoryHolder.class) {
                if (converterFactory == null) {
                    converterFactory = GsonConverterFactory.create(createGson());
                }
            }
        }
        return converterFactory;
    }

    private static Gson createGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(ShareShortUrlResult.class, new ShareResponseDeserializer());
        return gsonBuilder.create();
    }
}
