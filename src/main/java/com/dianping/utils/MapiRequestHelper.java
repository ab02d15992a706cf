/*
 * Wraps the application's mapi service for one-off requests. Each call builds a secure request,
 * registers it with a new MApiRequestManager over that shared service, and returns the request to
 * the caller.
 */
package com.dianping.utils;

import com.dianping.base.app.MerBaseApplication;
import com.dianping.dataservice.mapi.CacheType;

public class MapiRequestHelper {
    static {
        com.meituan.android.paladin.b.a("3ad7a4d998ed62eaabf2ad59d27f1617");
    }

    private MapiRequestHelper() {
    }

    /**
     * Builds a GET whose caching follows cacheType; this variant takes a RequestListener2.
     */
    public static com.dianping.dataservice.mapi.MApiRequestSpec requestWithCache(String url, com.dianping.dataservice.RequestListener2<com.dianping.dataservice.mapi.MApiRequestSpec, com.dianping.dataservice.mapi.MApiResponse> listener, CacheType cacheType) {
        com.dianping.dataservice.mapi.MApiRequestSpec request = com.dianping.dataservice.mapi.SecureMApiRequest.get2(url, cacheType);
        com.dianping.util.mapi.MApiRequestManager mapi = new com.dianping.util.mapi.MApiRequestManager(MerBaseApplication.instance().mapiService());
        mapi.addRequest(request, listener);
        return request;
    }

    /**
     * Builds a POST; params go straight to post2, which elsewhere in this code takes alternating
     * names and values such as "dpid" followed by its value.
     */
    public static com.dianping.dataservice.mapi.MApiRequestSpec request(String url, com.dianping.dataservice.RequestListener<com.dianping.dataservice.mapi.MApiRequestSpec, com.dianping.dataservice.mapi.MApiResponse> listener, String... params) {
        com.dianping.dataservice.mapi.MApiRequestSpec request = com.dianping.dataservice.mapi.SecureMApiRequest.post2(url, params);
        com.dianping.util.mapi.MApiRequestManager mapi = new com.dianping.util.mapi.MApiRequestManager(MerBaseApplication.instance().mapiService());
        mapi.addRequest(request, listener);
        return request;
    }

}
