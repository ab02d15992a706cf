/*
 * Sends a page's skeleton config query to the config server through one Retrofit service over
 * OkHttp, built on first use, and hands the reply to the caller's callback.
 */
package com.sankuai.ehcore.tools;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.okhttp.OkHttpCallFactory;
import com.squareup.okhttp.OkHttpClient;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.QueryMap;

import java.util.Map;

/**
 * Fetches a page's skeleton config from the enhanced container's config server.
 */
public class RequestUtils {
    private static final String HOST = "https://eh.config.example/";
    private static RequestUtils instance;
    private final ConfigService service;

    interface ConfigService {
        /**
         * Each entry of the params map becomes a query parameter of a GET to this path under HOST.
         */
        @GET("skeleton/config")
        Call<ResponseBody> load(@QueryMap Map<String, String> params);
    }

    private RequestUtils() {
        service = new Retrofit.Builder().baseUrl(HOST)
                .callFactory(OkHttpCallFactory.create(new OkHttpClient()))
                .build()
                .create(ConfigService.class);
    }

    /**
     * Synchronized, so two threads calling first cannot each build a service.
     */
    public static synchronized RequestUtils getInstance() {
        if (instance == null) {
            instance = new RequestUtils();
        }
        return instance;
    }

    public void request(Map<String, String> params, Callback<ResponseBody> callback) {
        // enqueue returns at once; the callback later gets the unparsed body or the failure, so
        // reading the config is the caller's job.
        service.load(params).enqueue(callback);
    }
}
