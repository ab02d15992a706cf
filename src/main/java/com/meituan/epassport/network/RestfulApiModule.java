/*
 * Builds the passport networking stack in three steps: an OkHttp client carrying two interceptors,
 * a Retrofit adapter on that client with Gson conversion and RxJava call adaptation, and the
 * EPassportApi service created from the adapter. The base URL lives in a static field that
 * setBetaEnv switches between the release and beta hosts. provideRestAdapter reads that field when
 * it runs, so the environment must be set before the adapter is built.
 */
package com.meituan.epassport.network;

import android.content.Context;

import com.meituan.android.paladin.b;
import com.meituan.epassport.network.interceptor.BizHostInterceptor;
import com.meituan.epassport.network.interceptor.EPassportInterceptor;
import com.meituan.epassport.network.restfulapi.EPassportApi;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@SuppressWarnings("unused")
public class RestfulApiModule {

    static {
        b.a("f6cb79a462fccd4477882b795cfbd257");
    }

    public static final String RELEASE_URL = "https://auth.example";
    public static final String DEV_URL = "http://api.auth.dev.example";
    public static final String BETA_URL = "http://auth.beta.example";

    /**
     * Shared by all instances and starts as the release host, so builds that never call setBetaEnv
     * use RELEASE_URL.
     */
    private static String URL = RELEASE_URL;

    public static void setBetaEnv(boolean isBeta) {
        if (isBeta){
            URL = BETA_URL;
        }else {
            URL = RELEASE_URL;
        }
    }

    /**
     * OkHttp runs application interceptors in the order they are added, so EPassportInterceptor
     * sees each request before BizHostInterceptor does.
     */
    public OkHttpClient provideOkHttpClient(Context context) {
        return new OkHttpClient.Builder()
                .addInterceptor(new EPassportInterceptor(context))
                .addInterceptor(new BizHostInterceptor())
                .build();
    }

    public Retrofit provideRestAdapter(OkHttpClient okHttpClient) {
        return new Retrofit.Builder()
                .baseUrl(URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    public EPassportApi provideAccApiService(Retrofit retrofit) {
        return retrofit.create(EPassportApi.class);
    }
}
