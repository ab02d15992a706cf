/*
 * Adapts the dataservice HttpService API to NVDefaultNetworkService. Each HttpRequest is converted
 * to an NV Request and sent, and its NV Response is converted back before it reaches the caller's
 * handler. Asynchronous requests stay in runningRequests from exec until finish, failure or abort.
 * That tracking lets abort find the NV request to cancel, and makes exec refuse the same instance
 * while it runs.
 */
package com.dianping.http;

import android.content.Context;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.http.BasicHttpRequest;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpResponse;
import com.dianping.dataservice.http.HttpService;
import com.dianping.dataservice.http.impl.BasicHttpResponse;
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

public class JLADefaultHttpService implements HttpService {

	private static final String TAG = "http";

	/**
	 * Keyed by request instance. An entry is removed when its handler reports finish or failure,
	 * or when abort is called.
	 */
	private ConcurrentHashMap<HttpRequest, HttpRequestHandler> runningRequests = new ConcurrentHashMap<HttpRequest, HttpRequestHandler>();

	private NVDefaultNetworkService networkService;
	private com.dianping.http.HttpInterceptor httpInterceptor;
	private NVOverWatchInterceptor overWatchInterceptor;

	static {
		b.a("0d7784706417be0d374174d47e9d6688");
	}

	public JLADefaultHttpService(Context context) {
		this.httpInterceptor = new com.dianping.http.HttpInterceptor();
		this.overWatchInterceptor = new NVOverWatchInterceptor();
		// Every request sent through this service runs through the overwatch Rx interceptor and
		// HttpInterceptor, and mocking is enabled.
		this.networkService = new NVDefaultNetworkService.Builder(context).addRxInterceptor(overWatchInterceptor).addInterceptor(httpInterceptor).enableMock(true).build();
	}

	@Override
	public void exec(HttpRequest req,
					 RequestHandler<HttpRequest, HttpResponse> handler) {
		// A second exec with the same instance while the first is still tracked is only logged,
		// and its handler gets no callback.
		if (!runningRequests.containsKey(req)) {
			Request nvReq = transferRequest(req);
			HttpRequestHandler nvHandler = new HttpRequestHandler(req, nvReq, handler);
			networkService.exec(nvReq, nvHandler);
			runningRequests.put(req, nvHandler);
		} else {
			Log.e(TAG, "cannot exec duplicate request (same instance)");
		}
	}

	@Override
	public HttpResponse execSync(HttpRequest req) {
		try {
			return transferResponse(networkService.execSync(transferRequest(req)));
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception becomes a response with status -100 and the exception as its error,
			// instead of propagating.
			return new BasicHttpResponse(-100, null, null, e);
		}
	}

	@Override
	public void abort(HttpRequest req,
					  RequestHandler<HttpRequest, HttpResponse> handler, boolean force) {

		// The handler and force arguments are not consulted. Only the tracked NV request is
		// aborted, and an untracked request is ignored.
		HttpRequestHandler nvHandler = runningRequests.remove(req);
		if (nvHandler != null) {
			networkService.abort(nvHandler.nvRequest);
		}
	}

	protected Request transferRequest(HttpRequest req) {
		// Header names repeated in the source list collapse to their last value, because they go
		// into a map.
		HashMap<String, String> headers = new HashMap<>();
		if (req.headers() != null) {
			for (NameValuePair H : req.headers()) {
				headers.put(H.getName(), H.getValue());
			}
		}
		Request.Builder builder = new Request.Builder();
		boolean disableStatistics = false;
		if (req instanceof BasicHttpRequest) {
			disableStatistics = ((BasicHttpRequest) req).disableCatUpload();
		}

		// NV caching is disabled and the timeout is narrowed to int. Statistics upload is turned
		// off only for BasicHttpRequest instances that ask for it.
		return builder.url(req.url())
				.method(req.method())
				.input(req.input())
				.defaultCacheType(CacheType.DISABLED)
				.timeout((int) req.timeout())
				.disableStatistics(disableStatistics)
				.headers(headers)
				.build();
	}

	protected HttpResponse transferResponse(Response response) {
		List<NameValuePair> headers = new ArrayList<>();
		if (response.headers() != null) {
			for (Map.Entry entry : response.headers().entrySet()) {
				headers.add(new BasicNameValuePair((String) entry.getKey(), (String) entry.getValue()));
			}
		}
		return new BasicHttpResponse(response.statusCode(), response.result(), headers, response.error());
	}

	/**
	 * Bridges NV callbacks to the caller's handler using the original HttpRequest. Start and
	 * progress events go through only when the handler is a FullRequestHandle.
	 */
	private class HttpRequestHandler implements FullRequestHandler {
		HttpRequest req;
		Request nvRequest;
		RequestHandler<HttpRequest, HttpResponse> handler;

		public HttpRequestHandler(HttpRequest req, Request nvReq,
								  RequestHandler<HttpRequest, HttpResponse> handler) {
			this.req = req;
			this.nvRequest = nvReq;
			this.handler = handler;
		}

		@Override
		public void onRequestStart(Request request) {
			if (handler instanceof FullRequestHandle) {
				((FullRequestHandle) handler).onRequestStart(req);
			}
		}

		@Override
		public void onRequestProgress(Request request, int totalSize,
									  int currentSize) {
			if (handler instanceof FullRequestHandle) {
				((FullRequestHandle) handler).onRequestProgress(req, totalSize, currentSize);
			}
		}

		@Override
		public void onRequestFinish(Request request, Response response) {
			// The handler is called before the entry is removed, so during the callback the
			// request still counts as running.
			handler.onRequestFinish(req, transferResponse(response));
			runningRequests.remove(req);
		}

		@Override
		public void onRequestFailed(Request request, Response response) {
			handler.onRequestFailed(req, transferResponse(response));
			runningRequests.remove(req);
		}
	}
}
