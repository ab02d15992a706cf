/*
 * Builds one Gson converter factory from the shared Gson instance on first use and hands that same
 * factory to every later caller.
 */
package com.meituan.android.mrn.utils;

import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

/**
 * MRN's default converter for its Retrofit calls: Gson, with MRN's Gson settings.
 */
public final class ConverterFactory {

    private static volatile Converter.Factory sInstance;

    private ConverterFactory() {
    }

    public static Converter.Factory getInstance() {
        if (sInstance == null) {
            // The second check under the class lock means two threads that both pass the first
            // check still create only one factory.
            synchronized (ConverterFactory.class) {
                if (sInstance == null) {
                    sInstance = GsonConverterFactory.create(GsonProvider.getInstance().get());
                }
            }
        }
        return sInstance;
    }
}
