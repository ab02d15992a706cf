package com.dianping.utils;

import com.dianping.base.app.MerBaseApplication;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.util.mapi.MApiRequestManager;
import com.meituan.android.paladin.b;

public class MApiRequestUtils {
	static {
		b.a("3ad7a4d998ed62eaabf2ad59d27f1617");
	}

	/**
	 * Static helpers only.
	 */
	private MApiRequestUtils() {

	}

	/**
	 * Each call wraps the shared mapiService in a new MApiRequestManager. The request is returned
	 * so callers keep a handle to it.
	 */
	public static MApiRequest mapiGet(String mapiPath, RequestHandler<MApiRequest, MApiResponse> requestHanler, CacheType cacheType) {
		MApiRequest request = BasicMApiRequest.mapiGet(mapiPath, cacheType);
		MApiRequestManager mercMApiRequestManager = new MApiRequestManager(MerBaseApplication.instance().mapiService());
		mercMApiRequestManager.addRequest(request, requestHanler);
		return request;
	}

	/**
	 * params go straight to mapiPost, so they are expected as alternating key and value strings.
	 */
	public static MApiRequest mapiPost(String port, FullRequestHandle<MApiRequest, MApiResponse> fullRequestHandle, String... params) {
		MApiRequest request = BasicMApiRequest.mapiPost(port, params);
		MApiRequestManager mercMApiRequestManager = new MApiRequestManager(MerBaseApplication.instance().mapiService());
		mercMApiRequestManager.addRequest(request, fullRequestHandle);
		return request;
	}
}
