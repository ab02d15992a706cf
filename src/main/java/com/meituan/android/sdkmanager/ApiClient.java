/*
 * Builds one shared Retrofit client for the SDK-management service and hands out calls that fetch
 * an SdkManageResult by passing the query map to SDKInfoService's getSDKManageResult. Callers
 * reach the client only through getInstance, which creates it on first use.
 */
package com.meituan.android.sdkmanager;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.okhttp.OkHttpCallFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;
import com.squareup.okhttp.OkHttpClient;

import java.util.Map;
import java.util.concurrent.TimeUnit;

class ApiClient {
    private Retrofit retrofit;
    private static ApiClient instance;

    static {
        PaladinResources.register("6744e0a1c8cd6cb16a6d1e6d04521b89");
    }

    /**
     * Synchronized so concurrent first calls create just one instance; every later call returns
     * that same object.
     */
    static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    private ApiClient() {
        OkHttpClient okhttp = new OkHttpClient();
        // Redirects that switch between HTTP and HTTPS are not followed, and connecting and
        // reading each wait up to 60 seconds before failing.
        okhttp.setFollowSslRedirects(false);
        okhttp.setConnectTimeout(60L, TimeUnit.SECONDS);
        okhttp.setReadTimeout(60L, TimeUnit.SECONDS);
        OkHttpCallFactory factory = OkHttpCallFactory.create(okhttp);

        retrofit = new Retrofit.Builder()
                .baseUrl("http://sdkmanager.example")
                .callFactory(factory)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * A new service proxy is created on each call, and the returned Call has not been executed
     * yet.
     */
    public Call<SdkManageResult> fetchSdkManageResult(Map<String,Object> queryMap) {
        return retrofit.create(SDKInfoService.class).getSDKManageResult(queryMap);
    }
}
