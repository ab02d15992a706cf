/*
 * Builds a GET request to the shop_workyday_insert endpoint, turning each non-null field among
 * date, begintime, endtime and shopid into a URL-encoded query parameter in that order. Null
 * fields are skipped, so an all-null instance requests the bare endpoint URL. The result uses
 * cacheType and Picasso.DECODER.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.extra.Picasso;
import com.meituan.android.paladin.b;

public final class Shop_workyday_insertBin {
    static {
        b.a("b0edc8a49a4e178a42b80c6636f95c21");
    }

    private final String apiUrl = "http://mapi.shopservice.example/general/platform/dzim/shell/shop_workyday_insert.bin";
    /**
     * Cache policy for mapiGet, which callers can swap from NORMAL before calling getRequest.
     */
    public CacheType cacheType = CacheType.NORMAL;
    public String date;
    public String begintime;
    public String endtime;
    public String shopid;

    public final MApiRequest<Picasso> getRequest() {
        Uri.Builder uriBuilder = Uri.parse(apiUrl).buildUpon();
        if (date != null) {
            uriBuilder.appendQueryParameter("date", date);
        }
        if (begintime != null) {
            uriBuilder.appendQueryParameter("begintime", begintime);
        }
        if (endtime != null) {
            uriBuilder.appendQueryParameter("endtime", endtime);
        }
        if (shopid != null) {
            uriBuilder.appendQueryParameter("shopid", shopid);
        }
        return BasicMApiRequest.mapiGet(uriBuilder.build().toString(), cacheType, Picasso.DECODER);
    }
}
