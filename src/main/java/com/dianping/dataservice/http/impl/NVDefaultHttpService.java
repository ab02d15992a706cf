/*
 * Adapts the HttpService interface onto an NVDefaultNetworkService. Each HttpRequest is converted
 * into a network Request, run synchronously or asynchronously, and the network Response is
 * converted back into a BasicHttpResponse. Asynchronous calls are tracked in a concurrent map from
 * exec until the inner handler sees finish or failure, or until abort removes them. The inner
 * handler relays network callbacks to the caller's handler with the original HttpRequest in place
 * of the network one.
 */
package com.dianping.dataservice.http.impl;

import android.content.Context;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.http.BasicHttpRequest;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpResponse;
import com.dianping.dataservice.http.HttpService;
import com.dianping.nvnetwork.FullRequestHandler;
import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.cache.CacheType;
import com.dianping.util.Log;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NVDefaultHttpService implements HttpService {

    private static final String TAG = "http";

    private NVDefaultNetworkService networkService;
    /**
     * Keyed by the caller's HttpRequest. An entry's presence makes exec refuse that request again,
     * and abort uses the entry to find the network Request to cancel.
     */
    private ConcurrentHashMap<HttpRequest, HttpRequestHandler> runningRequests = new ConcurrentHashMap<HttpRequest, HttpRequestHandler>();

    static {
        b.a("5da4103f0446a3d913f67b7fcc6a3ee1");
    }

    public NVDefaultHttpService(Context context) {
        // Builds the underlying network service once per instance, shared by every sync and async
        // call made through this service.
        this.networkService = new NVDefaultNetworkService.Builder(context)
                //开启mock
                .enableMock(true)
                .build();
    }

    @Override
    public void exec(HttpRequest httpRequest, RequestHandler<HttpRequest, HttpResponse> handler) {
        // A request already in the map is refused with only a log entry, so the caller's handler
        // receives no callback for the second attempt.
        if (!runningRequests.containsKey(httpRequest)) {
            Request nvRequest = transferRequest(httpRequest);
            HttpRequestHandler newHandler = new HttpRequestHandler(httpRequest, nvRequest, handler);
            networkService.exec(nvRequest, newHandler);
            runningRequests.put(httpRequest, newHandler);
        } else {
            Log.e(TAG, "cannot exec duplicate request (same instance)");
        }
    }

    @Override
    public HttpResponse execSync(HttpRequest httpRequest) {
        // Exceptions from conversion or execution are not rethrown; they come back inside a
        // response with status -100 and no body or headers.
        try {
            Request nvRequest = transferRequest(httpRequest);
            Response nvResponse = networkService.execSync(nvRequest);
            return transferResponse(nvResponse);
        } catch (Exception e) {
            e.printStackTrace();
            // return a basic http response if error occurred
            return new BasicHttpResponse(-100, null, null, e);
        }
    }

    @Override
    public void abort(HttpRequest httpRequest, RequestHandler<HttpRequest, HttpResponse> handler, boolean cancelDependency) {
        // Only the HttpRequest is used to find the running call; the handler and cancelDependency
        // arguments play no part. An unknown or already finished request does nothing.
        HttpRequestHandler newHandler = runningRequests.remove(httpRequest);
        if (newHandler != null) {
            networkService.abort(newHandler.nvRequest);
        }
    }


    private class HttpRequestHandler implements FullRequestHandler {

        HttpRequest httpRequest;
        com.dianping.nvnetwork.Request nvRequest;
        RequestHandler<HttpRequest, HttpResponse> handler;

        public HttpRequestHandler(HttpRequest request, com.dianping.nvnetwork.Request nvRequest, RequestHandler<HttpRequest, HttpResponse> handler) {
            this.httpRequest = request;
            this.nvRequest = nvRequest;
            this.handler = handler;
        }

        @Override
        public void onRequestStart(com.dianping.nvnetwork.Request request) {
            // Start and progress are optional callbacks, delivered only when the caller's handler
            // implements FullRequestHandle; otherwise they are dropped.
            if (handler instanceof FullRequestHandle) {
                ((FullRequestHandle) handler).onRequestStart(httpRequest);
            }
        }

        @Override
        public void onRequestProgress(com.dianping.nvnetwork.Request request, int writtenSize, int totalSize) {
            if (handler instanceof FullRequestHandle) {
                ((FullRequestHandle) handler).onRequestProgress(httpRequest, writtenSize, totalSize);
            }
        }

        @Override
        public void onRequestFinish(com.dianping.nvnetwork.Request request, com.dianping.nvnetwork.Response response) {
            // The caller is notified before the entry is removed, so during this callback the
            // request still counts as running and re-executing the same instance is refused.
            handler.onRequestFinish(httpRequest, transferResponse(response));
            runningRequests.remove(httpRequest);
        }

        @Override
        public void onRequestFailed(com.dianping.nvnetwork.Request request, com.dianping.nvnetwork.Response response) {
            handler.onRequestFailed(httpRequest, transferResponse(response));
            runningRequests.remove(httpRequest);
        }
    }


    /**
     * Headers are flattened into a map, so a repeated header name keeps only its last value. The
     * timeout is narrowed to int by a cast.
     */
    private Request transferRequest(HttpRequest httpRequest) {
        HashMap<String, String> headers = new HashMap<String, String>();
        if (httpRequest.headers() != null) {
            for (NameValuePair pair : httpRequest.headers()) {
                headers.put(pair.getName(), pair.getValue());
            }
        }

        boolean disableStatistics = false;

        // Only a BasicHttpRequest can switch off statistics upload; other request types leave it
        // enabled.
        if (httpRequest instanceof BasicHttpRequest) {
            disableStatistics = ((BasicHttpRequest) httpRequest).disableCatUpload();
        }

        return new Request.Builder()
                .url(httpRequest.url())
                .method(httpRequest.method())
                .input(httpRequest.input())
                .defaultCacheType(CacheType.DISABLED)
                .timeout((int) httpRequest.timeout())
                .disableStatistics(disableStatistics)
                .headers(headers)
                .build();
    }

    /**
     * A null header map gives an empty list rather than null. Status code, result and error are
     * passed through unchanged.
     */
    private HttpResponse transferResponse(Response nvResponse) {
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        if (nvResponse.headers() != null) {
            for (Map.Entry<String, String> header : nvResponse.headers().entrySet()) {
                headers.add(new BasicNameValuePair(header.getKey(), header.getValue()));
            }
        }
        return new BasicHttpResponse(nvResponse.statusCode(), nvResponse.result(), headers, nvResponse.error());
    }
}
