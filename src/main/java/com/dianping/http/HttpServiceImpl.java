/*
 * Adapts the dataservice HttpService API onto an NVDefaultNetworkService. Each call turns an
 * HttpRequestData into an nvnetwork Request, runs it asynchronously or synchronously, and turns
 * the resulting Response back into an HttpResponseImpl. Async requests are kept in pendingRequests
 * from exec until finish, failure or abort. That map lets duplicate submissions of a pending
 * request be refused and lets abort find the network request. Every request passes through the
 * tracking and status-check interceptors installed when the network service is built.
 */
package com.dianping.http;

import android.content.Context;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.dataservice.RequestListener;
import com.dianping.dataservice.RequestListener2;
import com.dianping.dataservice.Request2;
import com.dianping.dataservice.Response2;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpRequestData;
import com.dianping.dataservice.http.HttpResponseInfo;
import com.dianping.dataservice.http.HttpService;
import com.dianping.dataservice.http.impl.HttpResponseImpl;
import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.RequestHandler;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.cache.CacheType;
import com.dianping.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class HttpServiceImpl implements HttpService {

    private NVDefaultNetworkService networkService;

    /**
     * Keyed by the caller's HttpRequestData, so lookups use its equals/hashCode; the value holds
     * the matching network Request needed by abort.
     */
    private ConcurrentHashMap<HttpRequestData, RequestCallback> pendingRequests = new ConcurrentHashMap<>();

    private StatusCheckInterceptor statusInterceptor = new StatusCheckInterceptor();
    private TrackingInterceptor trackingInterceptor = new TrackingInterceptor();

    static {
        com.meituan.android.paladin.Paladin.record("0d7784706417be0d374174d47e9d6688");
    }

    public HttpServiceImpl(Context context) {
        // Built once per instance; the tracking interceptor goes in as an Rx interceptor and the
        // status check as a plain interceptor, with mocking enabled.
        networkService = new NVDefaultNetworkService.Builder(context)
                .addRxInterceptor(trackingInterceptor)
                .addInterceptor(statusInterceptor)
                .enableMock(true)
                .build();
    }

    @Override
    public void exec(Request2 request, RequestListener2 listener) {
        // A Request2 that is not an HttpRequestData makes this cast throw ClassCastException; the
        // same holds for execSync and abort.
        exec((HttpRequestData) request, listener);
    }

    public void exec(HttpRequestData request, RequestListener2<HttpRequestData, HttpResponseInfo> listener) {
        // A request still in pendingRequests is not sent again and its listener gets no callback;
        // only a warning is logged.
        if (!pendingRequests.containsKey(request)) {
            Request netRequest = buildRequest(request);
            RequestCallback callback = new RequestCallback(request, netRequest, listener);
            networkService.exec(netRequest, callback);
            pendingRequests.put(request, callback);
        } else {
            Logger.warn("http", "cannot exec duplicate request (same instance)");
        }
    }

    @Override
    public Response2 execSync(Request2 request) {
        return execSync((HttpRequestData) request);
    }

    /**
     * Any exception from building or running the request becomes a response with status -100, no
     * body or headers, and the exception as its error.
     */
    public HttpResponseInfo execSync(HttpRequestData request) {
        try {
            Request netRequest = buildRequest(request);
            Response netResponse = networkService.execSync(netRequest);
            return convertResponse(netResponse);
        } catch (Exception e) {
            e.printStackTrace();
            return new HttpResponseImpl(-100, null, null, e);
        }
    }

    @Override
    public void abort(Request2 request, RequestListener2 listener, boolean interrupt) {
        abort((HttpRequestData) request, listener, interrupt);
    }

    public void abort(HttpRequestData request, RequestListener2<HttpRequestData, HttpResponseInfo> listener, boolean interrupt) {
        // Removing first means an unknown or already finished request is a no-op, and a later exec
        // of the same request can run again.
        RequestCallback callback = pendingRequests.remove(request);
        if (null != callback) {
            networkService.abort(callback.netRequest);
        }
    }

    /**
     * Headers are copied into a map, so repeated names keep only the last value: two "Cookie"
     * pairs send just the second. The long timeout is cast to int, and caching is disabled so each
     * call reaches the network.
     */
    protected Request buildRequest(HttpRequestData request) {
        HashMap<String, String> headers = new HashMap<>();
        if (null != request.getHeaders()) {
            for (NameValuePair pair: request.getHeaders()) {
                headers.put(pair.getName(), pair.getValue());
            }
        }

        boolean disableStatistics = false;
        if (request instanceof HttpRequest) {
            disableStatistics = ((HttpRequest) request).isEnabled();
        }

        return new Request.Builder()
                .url(request.getUrl())
                .method(request.getMethod())
                .input(request.getBody())
                .defaultCacheType(CacheType.DISABLED)
                .timeout((int)request.getTimeout())
                .disableStatistics(disableStatistics)
                .headers(headers)
                .build();
    }

    protected HttpResponseInfo convertResponse(Response response) {
        // A response without headers yields an empty list rather than null; pair order follows the
        // map's iteration order.
        List<NameValuePair> headers = new ArrayList<>();
        if (null != response.headers()) {
            for (java.util.Map.Entry<String, String> entry
                    : response.headers().entrySet()) {
                headers.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }
        return new HttpResponseImpl(response.statusCode(), response.result(), headers, response.error());
    }

    /**
     * Bridges nvnetwork callbacks to the caller's listener, passing the original HttpRequestData
     * instead of the network Request it carries.
     */
    private class RequestCallback implements RequestHandler {

        HttpRequestData httpRequest;
        Request netRequest;
        RequestListener2<HttpRequestData, HttpResponseInfo> listener;

        public RequestCallback(HttpRequestData httpRequest,
                               Request netRequest,
                               RequestListener2<HttpRequestData, HttpResponseInfo> listener) {
            this.httpRequest = httpRequest;
            this.netRequest = netRequest;
            this.listener = listener;
        }

        @Override
        public void onRequestStart(Request request) {
            // Start and progress events reach only listeners that also implement RequestListener;
            // a plain RequestListener2 gets finish and failure alone.
            if (listener instanceof RequestListener) {
                ((RequestListener) listener).onRequestStart(httpRequest);
            }
        }

        @Override
        public void onRequestProgress(Request request, int progress, int total) {
            if (listener instanceof RequestListener) {
                ((RequestListener) listener).onRequestProgress(httpRequest, progress, total);
            }
        }

        @Override
        public void onRequestFinish(Request request, Response response) {
            listener.onRequestFinish(httpRequest, convertResponse(response));
            // The entry is removed after the listener returns, so an exec of the same request from
            // inside onRequestFinish is still treated as a duplicate.
            pendingRequests.remove(httpRequest);
        }

        @Override
        public void onRequestFailed(Request request, Response response) {
            listener.onRequestFailed(httpRequest, convertResponse(response));
            pendingRequests.remove(httpRequest);
        }
    }
}
