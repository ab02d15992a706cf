/*
 * Builds a GET request to a fixed URL that sends a rule id, begin and end time and date strings,
 * and a "shopdid" value as query parameters, decoded as Picasso. Every field is optional, and null
 * fields are left out of the URL.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.extra.Picasso;
import com.meituan.android.paladin.b;

public final class Shop_holiday_editBin {

    public Integer ruleid;
    public String begintime;
    public String endtime;
    public String begindate;
    public String enddate;
    /**
     * Sent under the key "shopdid", not "shopid".
     */
    public String shopdid;
    public CacheType cacheType = CacheType.NORMAL;
    private final String apiUrl;

    static {
        b.a("1f0719e1d0f86e3d9c622e4ac1de031b");
    }

    public Shop_holiday_editBin() {
        this.apiUrl = "http://api-host.example/general/platform/dzim/shell/shop_holiday_edit.bin";

    }

    public MApiRequest<Picasso> getRequest() {
        Uri.Builder builder = Uri.parse(this.apiUrl).buildUpon();

        // Query parameters appear in the order of these checks, so ruleid 4 and enddate "x" alone
        // give "?ruleid=4&enddate=x". Time and date strings are passed through unchanged apart
        // from URL encoding, because no format is checked here.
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
        if (this.shopdid != null) {
            builder.appendQueryParameter("shopdid", this.shopdid);
        }
        return BasicMApiRequest.mapiGet(builder.build().toString(), this.cacheType, Picasso.DECODER);
    }
}
