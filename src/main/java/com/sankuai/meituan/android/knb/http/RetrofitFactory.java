/*
 * Creates a Retrofit for a given base URL. Every Retrofit it returns shares one URL-connection
 * call factory and one Gson converter, and the converter is built from GsonProvider's Gson.
 */
package com.sankuai.meituan.android.knb.http;

import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

public final class RetrofitFactory {

    /**
     * Both fields are filled on first use and reused on every later call.
     */
    private static RawCall.Factory callFactory;
    private static GsonConverterFactory converterFactory;

    static {
        com.meituan.android.paladin.b.a("8fd69b00013dd811bbcf74f6d604387b");
    }

    /**
     * A new Retrofit is built on every call, even for the same host; only the call factory and
     * converter are cached.
     */
    public static Retrofit createRetrofit(String host) {
        if (callFactory == null) {
            callFactory = UrlConnectionCallFactory.create();
        }
        initConverter();
        return new Retrofit.Builder().baseUrl(host)
                .callFactory(callFactory)
                .addConverterFactory(converterFactory)
                .build();
    }

    private static void initConverter() {
        if (converterFactory == null) {
            converterFactory = GsonConverterFactory.create(GsonProvider.getInstance().getGson());
        }
    }
}
