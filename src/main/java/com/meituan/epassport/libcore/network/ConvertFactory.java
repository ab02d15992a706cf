package com.meituan.epassport.libcore.network;

import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

/**
 * The converter factory the SDK's API clients share: Gson, one instance for the process.
 */
public enum ConvertFactory {
    INSTANCE;

    private final GsonConverterFactory gsonConvertFactory = GsonConverterFactory.create();

    public GsonConverterFactory getGsonConvertFactory() {
        return gsonConvertFactory;
    }
}
