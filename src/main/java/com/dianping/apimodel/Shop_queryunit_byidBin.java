/*
 * Builds a GET request that queries an ImSendUnitDo by biz id, shop type, unit type and shop id,
 * each an optional query parameter. The base URL comes from ParrotManager when the object is
 * constructed, so the path is appended to whatever base was current then.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.models.ImSendUnitDo;
import com.dianping.parrot.parrotlib.ParrotManager;
import com.meituan.android.paladin.b;

public final class Shop_queryunit_byidBin {

    public String bizid;
    public Integer shoptype;
    /**
     * Here unittype is a String and is sent as it is, while shoptype is an Integer turned into its
     * decimal text.
     */
    public String unittype;
    public String shopid;
    public CacheType cacheType = CacheType.NORMAL;
    private final String apiUrl;

    static {
        b.a("52f3a3a319243080b2895b1c895b40e8");
    }

    public Shop_queryunit_byidBin() {
        this.apiUrl = ParrotManager.getInstance().getBaseUrl() + "/general/platform/dzim/shell/shop_queryunit_byid.bin";

    }

    public MApiRequest<ImSendUnitDo> getRequest() {
        Uri.Builder builder = Uri.parse(this.apiUrl).buildUpon();

        if (this.bizid != null) {
            builder.appendQueryParameter("bizid", this.bizid);
        }
        if (this.shoptype != null) {
            builder.appendQueryParameter("shoptype", this.shoptype.toString());
        }
        if (this.unittype != null) {
            builder.appendQueryParameter("unittype", this.unittype);
        }
        if (this.shopid != null) {
            builder.appendQueryParameter("shopid", this.shopid);
        }
        // The reply is decoded as ImSendUnitDo, not Picasso.
        return BasicMApiRequest.mapiGet(builder.build().toString(), this.cacheType, ImSendUnitDo.DECODER);
    }
}
