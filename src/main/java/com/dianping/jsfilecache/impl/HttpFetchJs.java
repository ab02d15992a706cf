/*
 * Downloads JS over HTTP by passing the URI's string form to HttpJsDownloader, either on the
 * calling thread or on a new thread for each asynchronous call. A single shared instance is
 * created on the first getInstance call. It keeps no request state, so abort and abortAll do
 * nothing.
 */
package com.dianping.jsfilecache.impl;

import android.net.Uri;
import android.text.TextUtils;

import com.dianping.jsfilecache.callback.FetchCallBack;
import com.dianping.jsfilecache.interfaces.IFetchJs;
import com.dianping.jsfilecache.utils.HttpJsDownloader;
import com.meituan.android.paladin.b;

/**
 * http下载
 */
public class HttpFetchJs implements IFetchJs {
    static {
        b.a("a0b10aae357d306de309d41f02411bfc");
    }

    private HttpFetchJs() {
    }

    static class HttpFetchJsInnerClass {
        static HttpFetchJs httpFetchJs = new HttpFetchJs();
    }

    public static HttpFetchJs getInstance() {
        return HttpFetchJsInnerClass.httpFetchJs;
    }

    /**
     * 同步获取js
     */
    @Override
    public String fetchJsSync(Uri uri) {
        // The download runs on the calling thread, which waits for the result.
        return HttpJsDownloader.fetchContent(uri.toString());
    }

    /**
     * 获取js
     *
     * @param callBack 下载js回调
     */
    @Override
    public void fetchJsAsync(final Uri uri, final FetchCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpJsDownloader.fetchContent(uri.toString());
                // The callback runs on the worker thread, not on the caller's thread. A null or
                // empty result is reported as an error.
                if (callBack != null) {
                    if (TextUtils.isEmpty(result)) {
                        callBack.error("result is null");
                    } else {
                        callBack.fetch(result);
                    }
                }
            }
        }).start();
    }

    /**
     * 中止一个或多个请求
     *
     * @param callBack 需要中止的回调，即在fetchJsAsync传入的回调
     */
    @Override
    public void abort(FetchCallBack callBack) {
    }

    /**
     * 中止所有请求
     */
    @Override
    public void abortAll() {
    }
}
