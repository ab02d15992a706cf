package com.meituan.android.common.candy;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Signs an Apache HttpClient request with the Candy signature. As with MtRetrofitInterceptor, the
 * signature is made by the guard's native library, which is not part of this app's sources, so the
 * request goes on unsigned.
 */
public class CandyHttpRequestInterceptor implements HttpRequestInterceptor {

    public CandyHttpRequestInterceptor(Context context) {
    }

    @Override
    public void process(HttpRequest request, HttpContext httpContext) throws HttpException, IOException {
    }
}
