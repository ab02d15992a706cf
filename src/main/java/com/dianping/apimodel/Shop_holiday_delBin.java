/*
 * Builds a GET request to a fixed URL that carries a shop id and a rule id as query parameters,
 * each added only when non-null, with the reply decoded as Picasso.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.extra.Picasso;
import com.meituan.android.paladin.b;

public final class Shop_holiday_delBin {

    public String shopid;
    public Integer ruleid;
    /**
     * Read only when getRequest runs, so set it before that call.
     */
    public CacheType cacheType = CacheType.NORMAL;
    private final String apiUrl;

    static {
        b.a("6f30350842d4f5237fc2202ff7c93b23");
    }

    public Shop_holiday_delBin() {
        this.apiUrl = "http://api-host.example/general/platform/dzim/shell/shop_holiday_del.bin";

    }

    public MApiRequest<Picasso> getRequest() {
        // Parameters are appended in shopid, ruleid order, so shopid "7" and ruleid 3 give
        // "...shop_holiday_del.bin?shopid=7&ruleid=3".
        Uri.Builder builder = Uri.parse(this.apiUrl).buildUpon();

        if (this.shopid != null) {
            builder.appendQueryParameter("shopid", this.shopid);
        }
        if (this.ruleid != null) {
            builder.appendQueryParameter("ruleid", this.ruleid.toString());
        }
        return BasicMApiRequest.mapiGet(builder.build().toString(), this.cacheType, Picasso.DECODER);
    }
}
