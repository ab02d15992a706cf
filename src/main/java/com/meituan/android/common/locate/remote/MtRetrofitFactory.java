package com.meituan.android.common.locate.remote;

import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

import okhttp3.OkHttpClient;

/** The location SDK's Retrofit clients, one per service, made once. */
public class MtRetrofitFactory {

    private static final String ROAD_MATCH_BASE = "https://mapmatch.example/";
    private static final String MT_HTTPS_BASE = "https://api.example/";

    private static volatile Retrofit sRoadMatch;
    private static volatile Retrofit sMtHttps;

    /** Whether requests go through these Retrofit clients (else plain OkHttp): here they always can. */
    public static boolean isValid() {
        return true;
    }

    /** The client of the SDK's own https services (the collector package download). */
    public static Retrofit getMtHttpsRetrofit() {
        if (sMtHttps == null) {
            synchronized (MtRetrofitFactory.class) {
                if (sMtHttps == null) {
                    sMtHttps = create(MT_HTTPS_BASE);
                }
            }
        }
        return sMtHttps;
    }

    private static Retrofit create(String base) {
        return new Retrofit.Builder().baseUrl(base)
                .callFactory(OkHttp3CallFactory.create(new OkHttpClient()))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /** The map-match service's client. */
    public static Retrofit getRoadMatchRetrofit() {
        if (sRoadMatch == null) {
            synchronized (MtRetrofitFactory.class) {
                if (sRoadMatch == null) {
                    sRoadMatch = create(ROAD_MATCH_BASE);
                }
            }
        }
        return sRoadMatch;
    }
}
