/*
 * Lazily builds one shared Gson-backed Retrofit converter factory, using double-checked locking so
 * concurrent first calls create it only once.
 */
package com.meituan.android.downloadmanager.retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

public class ConverterFactoryProvider {
    /**
     * Being volatile lets threads that skip the lock see a fully built factory.
     */
    private static volatile Converter.Factory converterFactory;

    static {
        b.a("c137fc24af34c2051563378bae42455c");
    }

    public static Converter.Factory getConverterFactory() {
        if (converterFactory == null) {
            synchronized (ConverterFactoryProvider.class) {
                if (converterFactory == null) {
                    converterFactory = GsonConverterFactory.create(createGson());
                }
            }
        }
        return converterFactory;
    }

    /**
     * Returns a fresh default Gson on each call; getConverterFactory uses one only on its first
     * call.
     */
    public static Gson createGson() {
        return new GsonBuilder().create();
    }
}
