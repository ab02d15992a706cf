package com.dianping.utils;

import com.dianping.base.app.MerBaseApplication;
import com.dianping.dataservice.mapi.CacheType;

/**
 * Builds a mapi request, runs it through a wrapper around the app's mapi service, and returns the
 * request to the caller.
 */
public class MapiRequestHelper {
    static {
        com.meituan.android.paladin.b.a("3ad7a4d998ed62eaabf2ad59d27f1617");
    }

    private MapiRequestHelper() {
    }

    /**
     * The cache type is given to the request builder, and the listener is attached on execution.
     */
    public static com.dianping.dataservice.mapi.g requestWithCache(String url, com.dianping.dataservice.e<com.dianping.dataservice.mapi.g, com.dianping.dataservice.mapi.i> listener, CacheType cacheType) {
        com.dianping.dataservice.mapi.g request = com.dianping.dataservice.mapi.d.b(url, cacheType);
        com.dianping.util.mapi.a mapi = new com.dianping.util.mapi.a(MerBaseApplication.instance().mapiService());
        mapi.a(request, listener);
        return request;
    }

    /**
     * params are passed unchanged to the request builder, as alternating keys and values.
     */
    public static com.dianping.dataservice.mapi.g request(String url, com.dianping.dataservice.c<com.dianping.dataservice.mapi.g, com.dianping.dataservice.mapi.i> listener, String... params) {
        com.dianping.dataservice.mapi.g request = com.dianping.dataservice.mapi.d.c(url, params);
        com.dianping.util.mapi.a mapi = new com.dianping.util.mapi.a(MerBaseApplication.instance().mapiService());
        mapi.a(request, listener);
        return request;
    }

}
