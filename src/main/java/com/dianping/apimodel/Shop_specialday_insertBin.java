/*
 * Builds a cached GET request to the shop_specialday_insert endpoint from the public string
 * fields, which callers set before calling getRequest. Each non-null field becomes a URL-encoded
 * query parameter named after it. Null fields are left out, and the response is decoded with
 * Picasso.DECODER.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.extra.Picasso;
import com.meituan.android.paladin.b;

public final class Shop_specialday_insertBin {
    static {
        b.a("5c90ae2097babcdd3b4641645056cafe");
    }

    private final String apiUrl = "http://mapi.shopservice.example/general/platform/dzim/shell/shop_specialday_insert.bin";
    /**
     * Passed to mapiGet as the cache policy, so callers may replace NORMAL before building the
     * request.
     */
    public CacheType cacheType = CacheType.NORMAL;
    public String begintime;
    public String endtime;
    public String begindate;
    public String enddate;
    public String shopid;

    public final MApiRequest<Picasso> getRequest() {
        Uri.Builder uriBuilder = Uri.parse(apiUrl).buildUpon();
        if (begintime != null) {
            uriBuilder.appendQueryParameter("begintime", begintime);
        }
        if (endtime != null) {
            uriBuilder.appendQueryParameter("endtime", endtime);
        }
        if (begindate != null) {
            uriBuilder.appendQueryParameter("begindate", begindate);
        }
        if (enddate != null) {
            uriBuilder.appendQueryParameter("enddate", enddate);
        }
        if (shopid != null) {
            uriBuilder.appendQueryParameter("shopid", shopid);
        }
        // Query order follows the checks above; setting only enddate to "a" and shopid to "7"
        // yields ?enddate=a&shopid=7.
        return BasicMApiRequest.mapiGet(uriBuilder.build().toString(), cacheType, Picasso.DECODER);
    }
}
