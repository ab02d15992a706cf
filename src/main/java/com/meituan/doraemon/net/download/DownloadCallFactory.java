/*
 * Keeps one shared HTTP client for downloads and builds a call from a URL plus optional headers.
 * Callers such as DownloadHelper then run the returned call with their own callback.
 */
package com.meituan.doraemon.net.download;

import com.meituan.android.paladin.b;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.t;
import com.squareup.okhttp.u;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * OKHttp 用于下载的 请求构建工厂
 */

public class DownloadCallFactory {
    private t mOkHttpClient;

    static {
        b.a("c05c36b3ae55e0b850a5d0be8a1a665d");
    }

    /**
     * All three timeouts are passed with TimeUnit.SECONDS, and the only instance passes 30 for
     * each.
     */
    private DownloadCallFactory(int connectTimeOut, int readTimeOut, int writeTimeOut) {
        mOkHttpClient = new t();
        mOkHttpClient.a(connectTimeOut, TimeUnit.SECONDS);
        mOkHttpClient.b(readTimeOut, TimeUnit.SECONDS);
        mOkHttpClient.c(writeTimeOut, TimeUnit.SECONDS);
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialization runs that construction once even with concurrent callers.
     */
    private static class Holder {
        private static final DownloadCallFactory INSTANCE = new DownloadCallFactory(30, 30, 30);
    }
    public static DownloadCallFactory getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Every download shares this one client and its settings. Each header in the map is sent with
     * the request.
     */
    public Call buildCall(String url, Map<String, String> headers) {
        u.a builder = new u.a()
                .a()
                .a(url);
        // A null header map sends the request with no extra headers.
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.a(entry.getKey(), entry.getValue());
            }
        }
        return mOkHttpClient.a(builder.b());
    }
}
