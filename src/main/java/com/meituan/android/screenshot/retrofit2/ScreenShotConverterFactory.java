/*
 * Lazily creates one Gson-backed converter factory, which Retrofit uses to turn request and
 * response bodies into objects and back.
 */
package com.meituan.android.screenshot.retrofit2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

public class ScreenShotConverterFactory {
    private static volatile Converter.Factory converterFactory;

    static {
        com.meituan.android.paladin.b.a("a958e09d2b2fba16473c861842ce39c2");
    }

    /**
     * Double-checked locking under the class lock. The volatile field lets threads that skip the
     * lock see a fully built factory.
     */
    public static Converter.Factory getConverterFactory() {
        if (converterFactory == null) {
            synchronized (ScreenShotConverterFactory.class) {
                if (converterFactory == null) {
                    converterFactory = GsonConverterFactory.create(createGson());
                }
            }
        }
        return converterFactory;
    }


    /**
     * A GsonBuilder with no options gives Gson's defaults; for example, null fields are left out
     * when serializing.
     */
    private static Gson createGson() {
        Gson gson = new GsonBuilder()
                .create();
        return gson;
    }
}
