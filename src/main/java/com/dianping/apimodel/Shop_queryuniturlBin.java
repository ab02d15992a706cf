/*
 * Builds a GET request that sends shop type, unit type, shop id and biz id as optional query
 * parameters and decodes the reply as SimpleMsg. Its base URL is captured from ParrotManager in
 * the constructor.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.model.SimpleMsg;
import com.dianping.parrot.parrotlib.ParrotManager;
import com.meituan.android.paladin.b;

public final class Shop_queryuniturlBin {

    public Integer shoptype;
    public Integer unittype;
    public String shopid;
    public String bizid;
    /**
     * Defaults to NORMAL and is read only when getRequest runs, so change it before that call.
     */
    public CacheType cacheType = CacheType.NORMAL;
    private final String apiUrl;

    static {
        b.a("9b13926ed8ffe7a365e9e39c942c828c");
    }

    public Shop_queryuniturlBin() {
        this.apiUrl = ParrotManager.getInstance().getBaseUrl() + "/general/platform/dzim/shell/shop_queryuniturl.bin";

    }

    public MApiRequest<SimpleMsg> getRequest() {
        Uri.Builder builder = Uri.parse(this.apiUrl).buildUpon();

        // Both type fields are Integers sent through toString, so shoptype 1 and unittype 3 give
        // "?shoptype=1&unittype=3".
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
        return BasicMApiRequest.mapiGet(builder.build().toString(), this.cacheType, SimpleMsg.DECODER);
    }
}
