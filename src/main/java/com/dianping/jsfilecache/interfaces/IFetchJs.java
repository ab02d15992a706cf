/*
 * Common contract for the JS fetchers: a blocking fetch that returns the content, a callback-based
 * fetch, and cancellation.
 */
package com.dianping.jsfilecache.interfaces;

import android.net.Uri;

import com.dianping.jsfilecache.callback.FetchCallBack;

/**
 * 下载js接口
 */
public interface IFetchJs {
    String fetchJsSync(Uri uri);
    void fetchJsAsync(Uri uri,FetchCallBack callBack);
    void abort(FetchCallBack callBack);
    void abortAll();
}
