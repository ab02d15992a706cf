/*
 * Builds a GET request to a fixed URL that sends begin and end times, begin and end dates, and a
 * shop id as optional query parameters, decoded as Picasso. Unlike the holiday edit request, it
 * carries no rule id.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.extra.Picasso;
import com.meituan.android.paladin.b;

public final class Shop_holiday_insertBin {

    public String begintime;
    public String endtime;
    public String begindate;
    public String enddate;
    public String shopid;
    public CacheType cacheType = CacheType.NORMAL;
    private final String apiUrl;

    static {
        b.a("87440b22bdd605e4e305707cd394b1b9");
    }

    public Shop_holiday_insertBin() {
        this.apiUrl = "http://api-host.example/general/platform/dzim/shell/shop_holiday_insert.bin";

    }

    public MApiRequest<Picasso> getRequest() {
        Uri.Builder builder = Uri.parse(this.apiUrl).buildUpon();

        // Each null field is skipped, so with every field null the URL is just apiUrl; nothing
        // here requires any field to be set.
        if (this.begintime != null) {
            builder.appendQueryParameter("begintime", this.begintime);
        }
        if (this.endtime != null) {
            builder.appendQueryParameter("endtime", this.endtime);
        }
        if (this.begindate != null) {
            builder.appendQueryParameter("begindate", this.begindate);
        }
        if (this.enddate != null) {
            builder.appendQueryParameter("enddate", this.enddate);
        }
        if (this.shopid != null) {
            // shopid is appended last, so begintime "9" and shopid "5" give
            // "?begintime=9&shopid=5".
            builder.appendQueryParameter("shopid", this.shopid);
        }
        return BasicMApiRequest.mapiGet(builder.build().toString(), this.cacheType, Picasso.DECODER);
    }
}
