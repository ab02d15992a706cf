/*
 * Builds one shared Retrofit instance that uses the call factory and Gson converter from the
 * sibling factory classes. It exposes a multipart image upload through ScreenShotRetrofitService.
 */
package com.meituan.android.screenshot.retrofit2;

import android.content.Context;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.MultipartBody;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;

public class ScreenShotApiClient {
    private Retrofit retrofit;
    /**
     * volatile lets threads that skip the lock in getInstance see a fully built client.
     */
    private volatile static ScreenShotApiClient instance;

    static {
        com.meituan.android.paladin.b.a("ebdbca7772f28e36c1afe71abcf6741e");
    }

    private ScreenShotApiClient(Context context) {
        //初始化retrofit对象
        retrofit = new Retrofit.Builder()
                .baseUrl("https://chat.example/")
                .callFactory(ScreenShotCallFactory.getCallFactory(context))
                .addConverterFactory(ScreenShotConverterFactory.getConverterFactory())
                .build();
    }

    /**
     * Double-checked locking: the second null check inside the lock stops two threads that both
     * saw null from building two clients. Only the first call's context is used; later calls
     * ignore theirs.
     */
    public static ScreenShotApiClient getInstance(Context context) {
        if (instance == null) {
            synchronized (ScreenShotApiClient.class) {
                if (instance == null) {
                    instance = new ScreenShotApiClient(context);
                }
            }
        }
        return instance;
    }

    public Call<ResponseBody> uploadImage2(MultipartBody.Part file) {
        // retrofit.create builds a new service proxy on each call. The returned Call has not run
        // yet, so the caller must execute or enqueue it.
        return retrofit.create(ScreenShotRetrofitService.class).uploadImage(file);
    }
}
