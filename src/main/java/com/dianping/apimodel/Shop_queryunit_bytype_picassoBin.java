/*
 * Builds a GET request that asks for units by type for a user and a shop, decoded as Picasso. Each
 * of its six parameters is added only when non-null, and start and limit are sent as plain
 * integers. The base URL is fixed at construction from ParrotManager.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.extra.Picasso;
import com.dianping.parrot.parrotlib.ParrotManager;
import com.meituan.android.paladin.b;

public final class Shop_queryunit_bytype_picassoBin {

    public Integer unittype;
    public String userid;
    public String shopid;
    public Integer shoptype;
    /**
     * No bounds are checked here, so zero or negative start and limit values are sent unchanged.
     */
    public Integer start;
    public Integer limit;
    public CacheType cacheType = CacheType.NORMAL;
    private final String apiUrl;

    static {
        b.a("e062dc69fa7e46eec7eb3f13a19dd394");
    }

    public Shop_queryunit_bytype_picassoBin() {
        this.apiUrl = ParrotManager.getInstance().getBaseUrl() + "/general/platform/dzim/shell/shop_queryunit_bytype_picasso.bin";

    }

    public MApiRequest<Picasso> getRequest() {
        // Parameters follow the order of the checks below: unittype 2, shopid "5", start 0 and
        // limit 20 give "?unittype=2&shopid=5&start=0&limit=20".
        Uri.Builder builder = Uri.parse(this.apiUrl).buildUpon();

        if (this.unittype != null) {
            builder.appendQueryParameter("unittype", this.unittype.toString());
        }
        if (this.userid != null) {
            builder.appendQueryParameter("userid", this.userid);
        }
        if (this.shopid != null) {
            builder.appendQueryParameter("shopid", this.shopid);
        }
        if (this.shoptype != null) {
            builder.appendQueryParameter("shoptype", this.shoptype.toString());
        }
        if (this.start != null) {
            builder.appendQueryParameter("start", this.start.toString());
        }
        if (this.limit != null) {
            builder.appendQueryParameter("limit", this.limit.toString());
        }
        return BasicMApiRequest.mapiGet(builder.build().toString(), this.cacheType, Picasso.DECODER);
    }
}
