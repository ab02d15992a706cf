/*
 * Runs each MApi request through a staged session that the cache and http callbacks share. exec
 * stores a Session keyed by the request in runningSessions. It then starts in the cache (status 1)
 * for NORMAL, HOURLY, DAILY and SERVICE types, and in http (status 2) for any other type.
 * cacheHandler and httpHandler look the session up through the same request object and act only
 * when its status matches their stage, so callbacks arriving after completion or abort find
 * nothing and return. A failed cache stage moves on to http. A failed http stage may be answered
 * from the stored cache response, or for CRITICAL requests from a second cache lookup (status 3).
 * Successful decrypted http bodies are written to the cache on a daemon looper after the caller
 * has been notified.
 */
package com.dianping.dataservice.mapi.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.dianping.archive.Unarchiver;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.cache.CacheService;
import com.dianping.dataservice.http.BasicHttpRequest;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpResponse;
import com.dianping.dataservice.http.HttpService;
import com.dianping.dataservice.http.NetworkInfoHelper;
import com.dianping.dataservice.http.impl.BasicHttpResponse;
import com.dianping.dataservice.http.impl.DefaultHttpService;
import com.dianping.dataservice.http.impl.InnerHttpResponse;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.model.SimpleMsg;
import com.dianping.util.BlockingItem;
import com.dianping.nvnetwork.util.DaemonLooper;
import com.dianping.nvnetwork.util.FormInputStream;
import com.dianping.util.Log;
import com.meituan.android.paladin.b;

import java.io.InputStream;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * MApi service that reads cacheable requests (NORMAL, HOURLY, DAILY, SERVICE) from the cache first
 * and falls back to http when the cache misses.
 * <p>
 * When http fails, an expired cache entry is accepted for NORMAL, HOURLY and DAILY requests,
 * and CRITICAL requests are looked up in the cache.
 */
public class NormalMapiService implements MApiService {

	private static final String TAG = "mapi";

	/**
	 * Status codes that replace 200 or 400 when the body cannot be decrypted or decoded; text or
	 * binary is chosen by HttpRequestInfoLogger.isText on the raw body.
	 */
	private static final int ERROR_DECODER_FAIL_200_BINARY = -108;
	private static final int ERROR_DECODER_FAIL_200_TEXT = -109;
	private static final int ERROR_DECODER_FAIL_400_BINARY = -110;
	private static final int ERROR_DECODER_FAIL_400_TEXT = -111;

	/**
	 * Milliseconds picked by getFlexibleTimeout; the 2G value is also the fallback for every
	 * unlisted network type.
	 */
	private static final int HTTP_TIMEOUT_WIFI = 25 * 1000;
	private static final int HTTP_TIMEOUT_2G = 30 * 1000;
	private static final int HTTP_TIMEOUT_3G = 25 * 1000;
	private static final int HTTP_TIMEOUT_4G = 25 * 1000;

	static {
		b.a("661fefbc1d623579446e480fd327564d");
	}

	/* HTTP Service */

	private volatile DefaultHttpService httpService;
	private Context context;
	private NetworkInfoHelper networkInfo;

	/**
	 * Sessions still in flight, keyed by the request through its equals and hashCode; the
	 * MApiRequest itself is passed to cache and http exec, so the HttpRequest that callbacks
	 * receive finds the same entry.
	 */
	private ConcurrentHashMap<MApiRequest, Session> runningSessions = new ConcurrentHashMap<MApiRequest, Session>();

	public NormalMapiService(Context ctx) {
		context = ctx;
		networkInfo = new NetworkInfoHelper(ctx);
	}

	/**
	 * Double-checked lazy creation under the class lock; the volatile field makes the finished
	 * instance visible to other threads. Because the queue is unbounded, the pool stays at 6
	 * threads and further tasks wait in the queue.
	 */
	private HttpService http() {
		if (httpService == null) {
			synchronized (NormalMapiService.class) {
				if (httpService == null) {
					httpService = new MApiHttpService(context,
							new ThreadPoolExecutor(6, 8, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()));
				}
			}
		}
		return httpService;
	}

	/* Cache Service */

	private volatile NormalCacheService cacheService;

	/**
	 * Locks on this instance rather than the class, and calls http() first, so building the cache
	 * may also build the http service.
	 */
	private CacheService cache() {
		if (cacheService == null) {
			synchronized (this) {
				if (cacheService == null) {
					cacheService = new NormalCacheService(context, http());
				}
			}
		}
		return (CacheService) cacheService;
	}

	/** The cache the answers are kept in. */
	public CacheService getCacheService() {
		return cache();
	}

	/**
	 * Contains request stage and other temp information foe current request.
	 */
	private static class Session {

		/** 0: finished, 1: executing cache.xxx, 2: executing http, 3: executing cache.critical. */
		public int status;

		public MApiRequest request;
		public RequestHandler<MApiRequest, MApiResponse> handler;

		/** Response from Http, either success or failure response. */
		public HttpResponse httpResponse;

		/** Response from cache, either success or failure. */
		public HttpResponse cacheResponse;
		/**
		 * Decrypted http body, set only on a successful answer and read by dhandler to fill the
		 * cache; null means nothing is stored.
		 */
		public byte[] writeToCache;

		/** The time of request is passed. */
		public long time;

		/** A value that represent the length of index/header/body in bytes. */
		public int requestBytes;

		public Session(MApiRequest request, RequestHandler<MApiRequest, MApiResponse> handler) {
			this.request = request;
			this.handler = handler;
		}
	}

	@Override
	public void exec(MApiRequest request, RequestHandler<MApiRequest, MApiResponse> handler) {

		// putIfAbsent makes a second exec with an equal request a no-op while the first is
		// running: its handler is never called, and the first session carries on.
		Session session = new Session(request, handler);
		if (runningSessions.putIfAbsent(request, session) != null) {
			Log.e("dpnetwork", "cannot exec duplicate request (same instance)");
			return;
		}

		// The start is reported before any stage runs, so it always comes before progress, finish
		// or failure.
		if (handler instanceof FullRequestHandle) {
			((FullRequestHandle) handler).onRequestStart(request);
		}

		// Cacheable types try the cache first; CRITICAL and any other type go straight to http and
		// only touch the cache if http fails.
		if (request.defaultCacheType() == CacheType.NORMAL || request.defaultCacheType() == CacheType.HOURLY
				|| request.defaultCacheType() == CacheType.DAILY || request.defaultCacheType() == CacheType.SERVICE) {
			session.status = 1;
			this.cache().exec(request, cacheHandler);
		} else {
			session.status = 2;
			this.http().exec(request, httpHandler);
		}
	}

	@Override
	public MApiResponse execSync(MApiRequest request) {

		// Blocks the calling thread until either handler callback puts a response, waiting at most
		// the flexible timeout for the current network.
		final BlockingItem<MApiResponse> item = new BlockingItem<MApiResponse>();

		exec(request, new RequestHandler<MApiRequest, MApiResponse>() {
			@Override
			public void onRequestFinish(MApiRequest request, MApiResponse response) {
				item.put(response);
			}

			@Override
			public void onRequestFailed(MApiRequest request, MApiResponse response) {
				item.put(response);
			}
		});

		try {
			return item.tryTake(getFlexibleTimeout());
		} catch (Exception e) {
			// Any exception from the wait becomes a response with status -100 that carries the
			// exception as its error.
			return new BasicMApiResponse(-100, null, Collections.emptyList(), null, e);
		}
	}

	@Override
	public void abort(MApiRequest request, RequestHandler<MApiRequest, MApiResponse> handler, boolean cancelTaskIfRunning) {
		if (request == null) {
			return;
		}

		// Only the handler instance passed to exec can abort; a different handler leaves the
		// session running.
		Session session = runningSessions.get(request);
		if (session != null && session.handler == handler) {
			// Removing the session first makes every later cache or http callback for this request
			// find nothing and return silently.
			runningSessions.remove(request, session);

			// Only the http stage has work to cancel; in the cache stage the session removal alone
			// drops the pending result.
			if (session.status == 2) {
				this.http().abort(request, httpHandler, true);
			} else if (session.status == 1) {
				if (Log.isLoggable(3)) {
					Log.d(TAG, "abort (cache." + request.defaultCacheType() + ") " + request.url());
				}
			}

			session.status = 0;
		}
	}

	/**
	 * Inner http service which encrypts the request body and applies the flexible timeout.
	 */
	private class MApiHttpService extends DefaultHttpService {

		public MApiHttpService(Context context, Executor executor) {
			super(context, executor);
		}

		@Override
		protected Task createTask(HttpRequest request, RequestHandler<HttpRequest, HttpResponse> handler) {
			return new MApiTask(request, handler);
		}

		private class MApiTask extends Task {

			public MApiTask(HttpRequest request, RequestHandler<HttpRequest, HttpResponse> handler) {
				super(request, handler);
			}

			/**
			 * Encrypts the body when there is one, and swaps a timeout of 0 for the network-based
			 * one (for example, 25000 ms on WIFI). The rebuilt request then passes through
			 * transferHttpRequest, so subclasses see the encrypted form.
			 */
			@Override
			protected HttpRequest transferRequest(HttpRequest request) {
				InputStream input = request.input() == null ? null : MapiProtocol.encrypt(request.input());
				long timeout = request.timeout() == 0 ? getFlexibleTimeout() : request.timeout();
				// The cast holds because exec hands the MApiRequest itself to http().exec.
				return transferHttpRequest((MApiRequest) request,
						new BasicHttpRequest(request.url(), request.method(), input, request.headers(), timeout, null, false));
			}
		}
	}

	/**
	 * Handler of http request related callback event.
	 */
	private RequestHandler<HttpRequest, HttpResponse> httpHandler = new FullRequestHandle<HttpRequest, HttpResponse>() {

		@Override
		public void onRequestStart(HttpRequest request) {

			Session session = NormalMapiService.this.runningSessions.get(request);
			if (session == null || session.status != 2) {
				return;
			}

			// Stores the start as a negative time so that adding the end time yields the duration:
			// a start at 1000 ms gives -1000, and a finish at 1350 ms leaves 350.
			session.time = -SystemClock.elapsedRealtime();

			InputStream input = session.request.input();
			try {

				// A body whose size cannot be read is ignored, and requestBytes stays 0.
				session.requestBytes = input == null ? 0 : input.available();

			} catch (Exception e) {
			}
		}

		@Override
		public void onRequestProgress(HttpRequest request, int uploaded, int total) {

			Session session = NormalMapiService.this.runningSessions.get(request);
			if (session == null || session.status != 2) {
				return;
			}

			// Progress is forwarded only to handlers that accept it; plain handlers get nothing.
			if (session.handler instanceof FullRequestHandle) {
				((FullRequestHandle) session.handler).onRequestProgress((MApiRequest) request, uploaded, total);
			}
		}

		@Override
		public void onRequestFinish(HttpRequest request, HttpResponse httpResponse) {

			Session session = NormalMapiService.this.runningSessions.get(request);
			if (session == null || session.status != 2) {
				return;
			}

			session.httpResponse = httpResponse;
			// The hook sees every completed http answer, including error statuses, before any
			// decoding.
			onHttpResponse(session.request, httpResponse.statusCode(), httpResponse.headers());

			// The check adds the end time only once, and only when onRequestStart recorded a
			// start.
			if (session.time < 0) {
				session.time += SystemClock.elapsedRealtime();
			}

			MApiResponse response = null;
			MApiResponse errorResponse = null;
			byte[] writeToCache = null;
			MApiRequest mapiRequest = (MApiRequest) request;
			int statusCode = 0;
			// Statuses outside 2xx and 4xx (a 503 gives 5) skip decryption and fail with
			// ERROR_STATUS and the raw body.
			if (httpResponse.statusCode() / 100 != 2 && httpResponse.statusCode() / 100 != 4) {
				errorResponse = new BasicMApiResponse(httpResponse.statusCode(), null, httpResponse.headers(),
						(byte[]) httpResponse.result(), BasicMApiResponse.ERROR_STATUS);
			} else {
				byte[] result = (byte[]) httpResponse.result();
				try {
					// Both 2xx and 4xx bodies are decrypted. A 2xx body yields the result; a 4xx
					// body is read as a SimpleMsg that becomes the error.
					writeToCache = MapiProtocol.decrypt(result);
					if (httpResponse.statusCode() / 100 == 2) {
						response = new BasicMApiResponse(httpResponse.statusCode(), MapiProtocol.getResult(writeToCache),
								httpResponse.headers(), result, null);
					} else {
						SimpleMsg error = new Unarchiver(writeToCache).readObject(SimpleMsg.DECODER);
						errorResponse = new BasicMApiResponse(httpResponse.statusCode(), null, httpResponse.headers(), result, error);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Only 200 and 400 are replaced by decoder codes; for example, a 200 with a
					// text body becomes -109, while a 404 keeps 404. Any nonzero value here also
					// silences the fail log below.
					statusCode = httpResponse.statusCode();
					if (httpResponse.statusCode() == 200) {
						statusCode = HttpRequestInfoLogger.isText(result) ? ERROR_DECODER_FAIL_200_TEXT
								: ERROR_DECODER_FAIL_200_BINARY;
					} else if (httpResponse.statusCode() == 400) {
						statusCode = HttpRequestInfoLogger.isText(result) ? ERROR_DECODER_FAIL_400_TEXT
								: ERROR_DECODER_FAIL_400_BINARY;
					}
					errorResponse = new BasicMApiResponse(statusCode, null, httpResponse.headers(), result,
							BasicMApiResponse.ERROR_MALFORMED);
				}
			}

			if (response != null) {

				// The session leaves the map before the caller is told, so an abort from inside
				// onRequestFinish finds nothing to stop.
				NormalMapiService.this.runningSessions.remove(request, session);
				session.handler.onRequestFinish(mapiRequest, response);
				session.writeToCache = writeToCache;
				// The cache write is queued on the daemon looper, so it runs after the caller's
				// callback and off the thread that delivered the answer.
				NormalMapiService.this.dhandler.sendMessage(NormalMapiService.this.dhandler.obtainMessage(1, session));

				if (Log.isLoggable(3)) {
					Log.d(TAG, "finish (" + request.method() + ',' + response.statusCode() + ',' + session.time + "ms,"
							+ (httpResponse instanceof InnerHttpResponse ? ((InnerHttpResponse) httpResponse).from() : "http") + ") "
							+ request.url());
					if (request.input() instanceof FormInputStream) {
						Log.d(TAG, "    " + ((FormInputStream) request.input()).toString());
					}
				}

			} else {

				// SERVICE is left out, so its http errors go straight to onRequestFailed even when
				// the cache stage stored a response. The fallback reports status 0 with no headers
				// and no raw body.
				if ((mapiRequest.defaultCacheType() == CacheType.NORMAL || mapiRequest.defaultCacheType() == CacheType.HOURLY
						|| mapiRequest.defaultCacheType() == CacheType.DAILY) && session.cacheResponse != null) {
					try {
						byte[] cache = (byte[]) session.cacheResponse.result();
						response = new BasicMApiResponse(0, MapiProtocol.getResult(cache), Collections.emptyList(),
								null, null, true, System.currentTimeMillis());

						NormalMapiService.this.runningSessions.remove(request, session);
						session.handler.onRequestFinish(mapiRequest, response);

						if (Log.isLoggable(3)) {
							Log.d(TAG, "finish (cache." + mapiRequest.defaultCacheType() + ") " + request.url());
							Log.d(TAG, "    expired cache is also accepted when http fail");
						}
						return;
					} catch (Exception e) {

					}
				}

				if (mapiRequest.defaultCacheType() == CacheType.CRITICAL) {
					// The session stays in the map with status 3 so that cacheHandler accepts the
					// lookup, while errorResponse is dropped here.
					session.status = 3;
					NormalMapiService.this.cache().exec(request, cacheHandler);
				} else {

					NormalMapiService.this.runningSessions.remove(request, session);
					session.handler.onRequestFailed(mapiRequest, errorResponse);

					// Decode failures are not logged here, since statusCode is nonzero only on
					// that path.
					if (Log.isLoggable(3) && statusCode == 0) {
						Log.d(TAG, "fail (" + request.method() + "," + errorResponse.statusCode() + "," + session.time + "ms,http) "
								+ request.url());
						if (request.input() instanceof FormInputStream) {
							Log.d(TAG, "    " + ((FormInputStream) request.input()).toString());
						}
						Object error = errorResponse.error();
						if (error instanceof SimpleMsg) {
							Log.d(TAG, "    " + error);
						}
					}
				}
			}
		}

		// Covers failures in which no usable http answer arrived; the decision path mirrors the
		// error branch of onRequestFinish.
		@Override
		public void onRequestFailed(HttpRequest request, HttpResponse httpResponse) {

			Session session = NormalMapiService.this.runningSessions.get(request);
			if (session == null || session.status != 2) {
				return;
			}

			if (session.time < 0) {
				session.time += SystemClock.elapsedRealtime(); 
			}

			MApiRequest mapiRequest = (MApiRequest) request;
			session.httpResponse = httpResponse;

			if ((mapiRequest.defaultCacheType() == CacheType.NORMAL || mapiRequest.defaultCacheType() == CacheType.HOURLY
					|| mapiRequest.defaultCacheType() == CacheType.DAILY) && session.cacheResponse != null) {
				BasicMApiResponse response = null;

				try {
					byte[] cache = (byte[]) session.cacheResponse.result();
					// Unlike the fallback in onRequestFinish, this response also carries the
					// cached bytes as its raw body.
					response = new BasicMApiResponse(0, MapiProtocol.getResult(cache), Collections.emptyList(), cache,
							null, true, System.currentTimeMillis());
				} catch (Exception e) {

				}

				if (response != null) {
					NormalMapiService.this.runningSessions.remove(request, session);
					session.handler.onRequestFinish(mapiRequest, response);

					if (Log.isLoggable(3)) {
						Log.d(TAG, "finish (cache." + mapiRequest.defaultCacheType() + ") " + request.url());
						Log.d(TAG, "    expired cache is also accepted when http fail");
					}
					return;
				}
			}

			if (mapiRequest.defaultCacheType() == CacheType.CRITICAL) {
				session.status = 3;
				NormalMapiService.this.cache().exec(request, cacheHandler);
			} else {

				// The caller gets the http status, headers and error, but no body.
				BasicMApiResponse response = new BasicMApiResponse(httpResponse.statusCode(), null, httpResponse.headers(), null,
						httpResponse.error());

				NormalMapiService.this.runningSessions.remove(request, session);
				session.handler.onRequestFailed(mapiRequest, response);

				if (Log.isLoggable(3)) {
					Log.d(TAG, "fail (" + request.method() + "," + httpResponse.statusCode() + "," + session.time + "ms,"
							+ (httpResponse instanceof InnerHttpResponse ? ((InnerHttpResponse) httpResponse).from() : "http") + ") "
							+ request.url());
					if (request.input() instanceof FormInputStream) {
						Log.d(TAG, "    " + ((FormInputStream) request.input()).toString());
					}
					Log.d(TAG, "    " + httpResponse.error());
				}
			}
		}
	};

	/** Handler related with the caching. */
	private RequestHandler<HttpRequest, HttpResponse> cacheHandler = new RequestHandler<HttpRequest, HttpResponse>() {

		@Override
		public void onRequestFinish(HttpRequest request, HttpResponse cacheResponse) {

			Session session = NormalMapiService.this.runningSessions.get(request);
			// Only the first cache stage and the CRITICAL lookup are handled; a session that has
			// moved to http ignores late cache answers.
			if (session == null || (session.status != 1 && session.status != 3)) {
				return;
			}

			// Kept even when the bytes turn out unreadable, so a later http failure may still try
			// it.
			session.cacheResponse = cacheResponse;
			MApiRequest mapiRequest = (MApiRequest) request;
			BasicMApiResponse response;
			byte[] cache;
			try {
				cache = (byte[]) cacheResponse.result();
				response = new BasicMApiResponse(0, MapiProtocol.getResult(cache), Collections.emptyList(), cache,
						null, true, System.currentTimeMillis());
			} catch (Exception e) {
				Log.e(TAG, "exception when processing cached data, ignored", e);
				// An unreadable cache entry falls back to http only in stage 1. In stage 3 the
				// caller gets the earlier http failure.
				if (session.status == 1) {
					session.status = 2;
					NormalMapiService.this.http().exec(mapiRequest, httpHandler);
				} else {
					MApiResponse failResponse = new BasicMApiResponse(session.httpResponse.statusCode(), null,
							session.httpResponse.headers(), null, session.httpResponse.error());
					NormalMapiService.this.runningSessions.remove(request, session);
					session.handler.onRequestFailed(mapiRequest, failResponse);
				}
				return;
			}

			// Cache hits finish straight away and never start http, whatever their age.
			NormalMapiService.this.runningSessions.remove(request, session);
			session.handler.onRequestFinish(mapiRequest, response);
			if (Log.isLoggable(3)) {
				Log.d(TAG, "finish (cache." + mapiRequest.defaultCacheType() + ") " + request.url());
			}
		}

		@Override
		public void onRequestFailed(HttpRequest request, HttpResponse cacheResponse) {

			// There is no stage check before storing the response, so a late cache failure can
			// overwrite cacheResponse while http runs; only statuses 1 and 3 lead to any action.
			Session session = NormalMapiService.this.runningSessions.get(request);
			if (session == null) {
				return;
			}

			// Saved so that a failing http stage can fall back to it for NORMAL, HOURLY and DAILY
			// requests.
			session.cacheResponse = cacheResponse;
			if (session.status == 1) {
				session.status = 2;
				NormalMapiService.this.http().exec(request, httpHandler);
			} else if (session.status == 3) {
				// Status 3 is reached only after an http failure, so session.httpResponse is
				// already set when the CRITICAL lookup fails.
				MApiResponse response = new BasicMApiResponse(session.httpResponse.statusCode(), null, session.httpResponse.headers(),
						null, session.httpResponse.error());
				NormalMapiService.this.runningSessions.remove(request, session);
				session.handler.onRequestFailed((MApiRequest) request, response);

				if (Log.isLoggable(3)) {
					Log.d(TAG, "fail (cache.CRITICAL) " + request.url());
				}
			}
		}
	};

	/**
	 * Runs on the DaemonLooper thread and stores the decrypted body with the http headers and the
	 * current time as the entry's time.
	 */
	private final Handler dhandler = new Handler(DaemonLooper.getLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Session info = (Session) msg.obj;
			/* if need cache ,we will write data to NormalCacheService */
			if (info.writeToCache != null) {
				NormalMapiService.this.cache().put(info.request,
						new BasicHttpResponse(0, info.writeToCache, info.httpResponse.headers(), null), System.currentTimeMillis());
			}
		}
	};

	/**
	 * Called with each answer that comes over http, before it is handed on; nothing here.
	 */
	protected void onHttpResponse(MApiRequest request, int statusCode, java.util.List<com.dianping.apache.http.NameValuePair> headers) {
	}

	/**
	 * Last change to what a request sends, just before it goes out; none here.
	 */
	protected HttpRequest transferHttpRequest(MApiRequest request, HttpRequest httpRequest) {
		// By default the request goes out unchanged.
		return httpRequest;
	}

	private long getFlexibleTimeout(){
		long timeout;
		// Type 1 uses the WIFI value, 3 the 3G value and 4 the 4G value; any other type, 2
		// included, gets 30000 ms.
		switch (this.networkInfo.getNetworkType()) {
		case 1:
			timeout = HTTP_TIMEOUT_WIFI;
			break;
		case 3:
			timeout = HTTP_TIMEOUT_3G;
			break;
		case 4:
			timeout = HTTP_TIMEOUT_4G;
			break;
		default:
			timeout = HTTP_TIMEOUT_2G;
			break;
		}
		return timeout;
	}
}
