/*
 * Implements the fetch interface with empty bodies. The synchronous fetch returns null, and the
 * asynchronous fetch, abort and abortAll do nothing, so a callback passed in is never called. As
 * with the other fetchers, one instance is created lazily on the first getInstance call.
 */
package com.dianping.jsfilecache.impl;

import android.net.Uri;

import com.dianping.jsfilecache.callback.FetchCallBack;
import com.dianping.jsfilecache.interfaces.IFetchJs;
import com.meituan.android.paladin.b;

/**
 * mapi 下载
 */
public class MapiFetchJs implements IFetchJs {
    static {
        b.a("b12a516d8e7f6d4d2e1ac57beb52391e");
    }

    private MapiFetchJs() {
    }

    static class MapiFetchJsInnerClass {
        static MapiFetchJs mapiFetchJs = new MapiFetchJs();
    }

    public static MapiFetchJs getInstance() {
        return MapiFetchJsInnerClass.mapiFetchJs;
    }

    /**
     * 同步获取js
     */
    @Override
    public String fetchJsSync(Uri uri) {
        return null;
    }

    /**
     * 获取js
     *
     * @param callBack 下载js回调
     */
    @Override
    public void fetchJsAsync(Uri uri, FetchCallBack callBack) {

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
