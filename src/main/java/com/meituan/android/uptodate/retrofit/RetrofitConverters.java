/*
 * Supplies one shared Gson-based converter factory for Retrofit, built on first use.
 * Double-checked locking on the class, with a volatile field, gives every caller the same instance
 * even when several arrive first at once.
 */
package com.meituan.android.uptodate.retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitConverters {
    private static volatile Converter.Factory converterFactory;

    static {
        com.meituan.android.paladin.b.a("47b67f62c5906485cb3e43c3cf79037a");
    }

    public static Converter.Factory getConverterFactory() {
        if (converterFactory == null) {
            synchronized (RetrofitConverters.class) {
                if (converterFactory == null) {
                    converterFactory = GsonConverterFactory.create(createGson());
                }
            }
        }
        return converterFactory;
    }

    /**
     * Builds a new default Gson on each call; the factory keeps only the first one.
     */
    public static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        return builder.create();
    }
}
