/*
 * OkHttp interceptor that sends each request to the scheme and host held in two static fields,
 * keeping its path and query as they were.
 */
package com.meituan.epassport.network.interceptor;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class BizHostInterceptor implements Interceptor {

    /**
     * These fields are shared by all instances and read on every request. Both must be non-empty,
     * or the request passes through unchanged.
     */
    public static String SCHEME;
    public static String HOST;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response;
        if(!TextUtils.isEmpty(HOST) && !TextUtils.isEmpty(SCHEME)){
            HttpUrl url = chain.request().url()
                    .newBuilder()
                    .host(HOST)
                    .scheme(SCHEME)
                    .build();
            Request newRequest = request.newBuilder().url(url).build();
            response = chain.proceed(newRequest);
        }else{
            response = chain.proceed(request);
        }
        return response;
    }
}
