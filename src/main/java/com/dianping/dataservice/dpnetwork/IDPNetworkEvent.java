package com.dianping.dataservice.dpnetwork;

import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpResponse;

/**
 * Hears the stages of DP network requests (for statistics): start, progress, the cache and the
 * network stages, and the end. Failure types: 0 network, 1 the request, 3 the critical cache.
 */
public interface IDPNetworkEvent {
    void onStart(HttpRequest request);

    void onProgress(HttpRequest request);

    void onFinish(DPNetworkRequest request, DPNetworkResponse response);

    void onFailed(DPNetworkRequest request, DPNetworkResponse response, int type);

    void abort(HttpRequest request);

    void onCacheStart(HttpRequest request);

    void onNetworkStart(HttpRequest request);

    void onCacheFinish(HttpRequest request, HttpResponse response);

    void onCacheFailed(HttpRequest request, HttpResponse response, int type);

    void onNetworkFinish(HttpRequest request, HttpResponse response);

    void onNetworkFailed(HttpRequest request, HttpResponse response, int type);

    void onForkFinish(HttpRequest request, HttpResponse response, int monitorTunnel, int respTime);

    void onForkFailed(HttpRequest request, HttpResponse response, int monitorTunnel, int respTime);
}
