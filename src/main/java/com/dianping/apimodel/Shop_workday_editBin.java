/*
 * Builds a GET request to the shop_workday_edit endpoint from the batchno, date, begintime,
 * endtime and shopid fields, which must be set before getRequest is called. Non-null fields become
 * URL-encoded query parameters in that order, and null ones are omitted. The request uses
 * cacheType and decodes with Picasso.DECODER.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.extra.Picasso;
import com.meituan.android.paladin.b;

public final class Shop_workday_editBin {
    static {
        b.a("593967b2c671d548604930e471c2d279");
    }

    private final String apiUrl = "http://mapi.shopservice.example/general/platform/dzim/shell/shop_workday_edit.bin";
    /**
     * Cache policy handed to mapiGet, which stays NORMAL unless the caller changes it before
     * getRequest.
     */
    public CacheType cacheType = CacheType.NORMAL;
    public String batchno;
    public String date;
    public String begintime;
    public String endtime;
    public String shopid;

    public final MApiRequest<Picasso> getRequest() {
        Uri.Builder uriBuilder = Uri.parse(apiUrl).buildUpon();
        if (batchno != null) {
            uriBuilder.appendQueryParameter("batchno", batchno);
        }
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
