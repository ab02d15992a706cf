/*
 * Builds mapi GET and POST requests, starts each through a new MApiRequestManager over the
 * application's mapi service, and returns the request. The owner overloads also record each
 * request with its handler under the owner. abort(owner) later cancels all of them through the
 * mapi service. The overloads without an owner record nothing, so abort cannot reach their
 * requests.
 */
package com.dianping.utils;

import com.dianping.base.app.MerBaseApplication;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.util.mapi.MApiRequestManager;
import com.dianping.dataservice.mapi.MApiFormInputStream;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class MApiRequestUtils {
	static {
		b.a("3ad7a4d998ed62eaabf2ad59d27f1617");
	}

	private MApiRequestUtils() {

	}

	public static MApiRequest mapiGet(String mapiPath, RequestHandler<MApiRequest, MApiResponse> requestHanler, CacheType cacheType) {
		MApiRequest request = BasicMApiRequest.mapiGet(mapiPath, cacheType);
		// A new manager is built on each call, so only the shared mapi service links the requests.
		MApiRequestManager mercMApiRequestManager = new MApiRequestManager(MerBaseApplication.instance().mapiService());
		mercMApiRequestManager.addRequest(request, requestHanler);
		return request;
	}

	public static MApiRequest mapiPost(String port, FullRequestHandle<MApiRequest, MApiResponse> fullRequestHandle, String... params) {
		MApiRequest request = BasicMApiRequest.mapiPost(port, params);
		MApiRequestManager mercMApiRequestManager = new MApiRequestManager(MerBaseApplication.instance().mapiService());
		mercMApiRequestManager.addRequest(request, fullRequestHandle);
		return request;
	}

	/** The app's mapi service. */
	public static MApiService mapiService() {
		return MerBaseApplication.instance().mapiService();
	}

	/** The requests each owner (a screen or bridge handler) started, which abort(owner) cancels. */
	private static final Map<Object, List<Object[]>> OWNED = new WeakHashMap<>();

	public static MApiRequest mapiGet(Object owner, String url, RequestHandler<MApiRequest, MApiResponse> handler, CacheType cacheType) {
		// The request is started first and recorded after. An entry may therefore belong to a
		// request that has already finished, and abort still passes it to the service.
		return own(owner, mapiGet(url, handler, cacheType), handler);
	}

	public static MApiRequest mapiPost(Object owner, String url, RequestHandler<MApiRequest, MApiResponse> handler, String... params) {
		return mapiPost(owner, url, handler, CacheType.DISABLED, params);
	}

	public static MApiRequest mapiPost(Object owner, String url, RequestHandler<MApiRequest, MApiResponse> handler, CacheType cacheType, String... params) {
		// Built directly so the cache type can be chosen. The params become the form body through
		// MApiFormInputStream, and the overload without a cache type passes CacheType.DISABLED.
		MApiRequest request = new BasicMApiRequest<Object>(url, "POST", new MApiFormInputStream(params), cacheType, false, null);
		new MApiRequestManager(MerBaseApplication.instance().mapiService()).addRequest(request, handler);
		return own(owner, request, handler);
	}

	private static MApiRequest own(Object owner, MApiRequest request, RequestHandler<MApiRequest, MApiResponse> handler) {
		synchronized (OWNED) {
			// OWNED is a WeakHashMap, so an owner's entry drops out once the owner is garbage
			// collected. Each call appends a new pair, so a request recorded twice is aborted
			// twice.
			List<Object[]> requests = OWNED.get(owner);
			if (requests == null) {
				requests = new ArrayList<>();
				OWNED.put(owner, requests);
			}
			requests.add(new Object[]{request, handler});
		}
		return request;
	}

	/** Cancels the requests the owner started. */
	@SuppressWarnings("unchecked")
	public static void abort(Object owner) {
		List<Object[]> requests;
		synchronized (OWNED) {
			// The list is removed under the lock and aborted outside it. A request started for the
			// same owner during the loop goes into a fresh list that this call does not cancel.
			requests = OWNED.remove(owner);
		}
		if (requests != null) {
			for (Object[] request : requests) {
				// Index 0 holds the request and index 1 its handler, the order in which own stores
				// them.
				MerBaseApplication.instance().mapiService().abort((MApiRequest) request[0],
						(RequestHandler<MApiRequest, MApiResponse>) request[1], true);
			}
		}
	}
}
