/*
 * Sends the same four optional query parameters, in the same order, as the SimpleMsg request, but
 * targets the _picasso endpoint and decodes the reply with the Picasso decoder.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.extra.Picasso;
import com.dianping.parrot.parrotlib.ParrotManager;
import com.meituan.android.paladin.b;

public final class Shop_queryuniturl_picassoBin {

    public Integer shoptype;
    public Integer unittype;
    public String shopid;
    public String bizid;
    public CacheType cacheType = CacheType.NORMAL;
    private final String apiUrl;

    static {
        b.a("018213ae1709c18f2049636c88e70114");
    }

    public Shop_queryuniturl_picassoBin() {
        // The base URL from ParrotManager is read once, so changing it afterwards does not affect
        // this instance's apiUrl.
        this.apiUrl = ParrotManager.getInstance().getBaseUrl() + "/general/platform/dzim/shell/shop_queryuniturl_picasso.bin";

    }

    public MApiRequest<Picasso> getRequest() {
        // A fresh builder is made from apiUrl on every call, so repeated calls do not stack
        // parameters, and null fields are skipped.
        Uri.Builder builder = Uri.parse(this.apiUrl).buildUpon();

        if (this.shoptype != null) {
            builder.appendQueryParameter("shoptype", this.shoptype.toString());
        }
        if (this.unittype != null) {
            builder.appendQueryParameter("unittype", this.unittype.toString());
        }
        if (this.shopid != null) {
            builder.appendQueryParameter("shopid", this.shopid);
        }
        if (this.bizid != null) {
            builder.appendQueryParameter("bizid", this.bizid);
        }
        return BasicMApiRequest.mapiGet(builder.build().toString(), this.cacheType, Picasso.DECODER);
    }
}
