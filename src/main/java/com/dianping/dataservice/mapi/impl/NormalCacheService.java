/*
 * Routes cache calls for HTTP and MAPI requests to one of three cache stores that share one
 * DPCacheDatabaseHelper, each created on first use. An MApiRequest whose default cache type is
 * CRITICAL goes to the c0 blob cache. SERVICE goes to the c2 DPServiceCacheService, which also
 * receives the HttpService. Every other request goes to the c1 blob cache. close releases the
 * database helper, and clear empties all three stores.
 */
package com.dianping.dataservice.mapi.impl;

import android.content.Context;

import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.cache.CacheService;
import com.dianping.dataservice.cache.impl.BlobCacheService;
import com.dianping.dataservice.cache.impl.CacheDBOperateImpl;
import com.dianping.dataservice.cache.impl.DPServiceCacheService;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpResponse;
import com.dianping.dataservice.http.HttpService;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.util.Log;
import com.meituan.android.paladin.b;

public class NormalCacheService implements CacheService {
	/**
	 * Shared by all three stores; each CacheDBOperateImpl works against it under its own name, c0,
	 * c1 or c2.
	 */
	private DPCacheDatabaseHelper dbHelper;
	private BlobCacheService cache0;
	private BlobCacheService cache1;
	private DPServiceCacheService cache2;
	private Context context;
	private HttpService httpService;

	private static final String TAG = "NormalCacheService";

	static {
		b.a("71104a3ba53a643d2e4b4a7c246892b2");
	}

	public NormalCacheService(Context context, HttpService httpService) {
		this.context = context;
		this.httpService = httpService;
		this.dbHelper = new DPCacheDatabaseHelper(context);
	}

	/**
	 * Closes only the shared helper; the store instances are kept.
	 */
	public synchronized void close() {
		dbHelper.close();
	}

	/**
	 * Trims only the c1 store, and only if it already exists; otherwise nothing is created and 0
	 * is returned.
	 */
	public int trimToCount(int count) {
		if (cache1 != null) {
			return cache1.trimToCount(count);
		}
		return 0;
	}

	/**
	 * synchronized so concurrent callers get one instance; cache1 and cache2 use the same lazy
	 * pattern.
	 */
	private synchronized BlobCacheService cache0() {
		if (cache0 == null) {
			cache0 = new BlobCacheService(new CacheDBOperateImpl(dbHelper,
					"c0"));
		}
		return cache0;
	}

	private synchronized BlobCacheService cache1() {
		if (cache1 == null) {
			cache1 = new BlobCacheService(new CacheDBOperateImpl(dbHelper,
					"c1"));
		}
		return cache1;
	}

	private synchronized DPServiceCacheService cache2() {
		if (cache2 == null) {
			cache2 = new DPServiceCacheService(httpService,
					new CacheDBOperateImpl(dbHelper, "c2"));
		}
		return cache2;
	}

	/**
	 * Non-MApi requests and any cache type other than CRITICAL or SERVICE fall back to c1. Put,
	 * touch and remove for a request therefore reach the store its exec used, as long as its
	 * default cache type does not change.
	 */
	private CacheService getCache(Request request) {
		if (request instanceof MApiRequest) {
			switch (((MApiRequest) request).defaultCacheType()) {
			case CRITICAL:
				return cache0();
			case SERVICE:
				return cache2();
			default:
				return cache1();
			}
		}
		return cache1();
	}

	// CacheService methods
	@Override
	public void exec(HttpRequest request,
			RequestHandler<HttpRequest, HttpResponse> handler) {
		getCache(request).exec(request, handler);
	}

	@Override
	public HttpResponse execSync(HttpRequest request) {
		return getCache(request).execSync(request);
	}

	@Override
	public void abort(HttpRequest request,
			RequestHandler<HttpRequest, HttpResponse> handler, boolean cancel) {
		getCache(request).abort(request, handler, cancel);
	}

	@Override
	public boolean put(Request request, HttpResponse response, long duration) {
		return getCache(request).put(request, response, duration);
	}

	@Override
	public boolean touch(Request request, long duration) {
		return getCache(request).touch(request, duration);
	}

	@Override
	public void remove(Request request) {
		if (Log.isLoggable(3)) {
			Log.d(TAG, "mapi cache delete " + request.url());
		}
		getCache(request).remove(request);
	}

	@Override
	public void clear() {
		Log.i(TAG, "mapi cache clear");
		// Calls the getters rather than the fields, so stores not yet used are created just to be
		// cleared.
		cache0().clear();
		cache1().clear();
		cache2().clear();
	}

}
