/*
 * Builds a GET request to a fixed URL that sends a rule id, begin and end times and dates, and a
 * shop id as optional query parameters, decoded as Picasso. Unlike the holiday edit request, the
 * shop id goes under the key "shopid".
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.extra.Picasso;
import com.meituan.android.paladin.b;

public final class Shop_specialday_editBin {

    public Integer ruleid;
    public String begintime;
    public String endtime;
    public String begindate;
    public String enddate;
    public String shopid;
    public CacheType cacheType = CacheType.NORMAL;
    private final String apiUrl;

    static {
        b.a("4c8306ed67accb3b3626fbdfc49e4f1d");
    }

    public Shop_specialday_editBin() {
        this.apiUrl = "http://api-host.example/general/platform/dzim/shell/shop_specialday_edit.bin";

    }

    public MApiRequest<Picasso> getRequest() {
        // Values are percent-encoded by Uri.Builder, so a time such as "09:00" is sent as
        // "09%3A00".
        Uri.Builder builder = Uri.parse(this.apiUrl).buildUpon();

        // The checks run in the order the parameters appear in the URL, with ruleid first and
        // shopid last, and a null field adds nothing.
        if (this.ruleid != null) {
            builder.appendQueryParameter("ruleid", this.ruleid.toString());
        }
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
            builder.appendQueryParameter("shopid", this.shopid);
        }
        return BasicMApiRequest.mapiGet(builder.build().toString(), this.cacheType, Picasso.DECODER);
    }
}
