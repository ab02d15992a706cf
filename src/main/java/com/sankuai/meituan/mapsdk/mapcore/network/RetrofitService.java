package com.sankuai.meituan.mapsdk.mapcore.network;

import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

import okhttp3.OkHttpClient;

/**
 * The map SDK's one client of its search and config server (search, geo, regeo, routing, config):
 * OkHttp 3 with the network monitor, each request's address logged, bodies read by Gson.
 */
public final class RetrofitService {
    static final String BASE_URL = "https://mapapi.example/v1/";

    public static final Retrofit INSTANCE = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .callFactory(OkHttp3CallFactory.create(new OkHttpClient.Builder()
                    .addInterceptor(new NetworkMonitorInterceptor())
                    .build()))
            .addInterceptor(new RequestUrlInterceptor())
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    private RetrofitService() {
    }
}
