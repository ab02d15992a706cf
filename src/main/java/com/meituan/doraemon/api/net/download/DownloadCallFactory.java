/*
 * Builds OkHttp GET calls for file downloads from one shared client, whose connect, read and write
 * timeouts are set once in seconds when the lazily created singleton is first requested. The
 * returned Call has not run yet; DownloadHelper enqueues it.
 */
package com.meituan.doraemon.api.net.download;

import android.text.TextUtils;

import com.meituan.android.paladin.PaladinResources;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class DownloadCallFactory {
    private OkHttpClient mOkHttpClient = new OkHttpClient();

    static {
        PaladinResources.record("2bc653122fa14db17250032918d86871");
    }

    private DownloadCallFactory(int connectTimeout, int readTimeout, int writeTimeout) {
        mOkHttpClient.setConnectTimeout(connectTimeout, TimeUnit.SECONDS);
        mOkHttpClient.setReadTimeout(readTimeout, TimeUnit.SECONDS);
        mOkHttpClient.setWriteTimeout(writeTimeout, TimeUnit.SECONDS);
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance() call, with 30-second connect,
     * read and write timeouts.
     */
    private static class Holder {
        private static final DownloadCallFactory INSTANCE = new DownloadCallFactory(30, 30, 30);
    }

    public static DownloadCallFactory getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Header entries with a null or empty key or value are dropped, so {"A":"1","B":""} sends only
     * A; headers may be null.
     */
    public Call buildCall(String url, Map<String, String> headers) {
        Request.Builder requestBuilder = new Request.Builder().get()
                .url(url);
        if (headers != null && !headers.isEmpty()) {
            Set<Map.Entry<String, String>> entries = headers.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    requestBuilder.addHeader(entry.getKey(), entry.getValue());
                }
            }
        }
        Request request = requestBuilder.build();
        return mOkHttpClient.newCall(request);
    }
}
