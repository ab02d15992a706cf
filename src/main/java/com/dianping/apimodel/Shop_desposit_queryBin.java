/*
 * Builds a GET request that looks up an ImOrderDO by message id. The id is an optional query
 * parameter, and the base URL is taken from ParrotManager at construction.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.models.ImOrderDO;
import com.dianping.parrot.parrotlib.ParrotManager;
import com.meituan.android.paladin.b;

public final class Shop_desposit_queryBin {

    public String messageid;
    /**
     * Defaults to NORMAL and is read each time getRequest runs, so changing it afterwards affects
     * only later requests.
     */
    public CacheType cacheType = CacheType.NORMAL;
    private final String apiUrl;

    static {
        b.a("2f0ebaf51b0e03199ce2800509df26c5");
    }

    public Shop_desposit_queryBin() {
        this.apiUrl = ParrotManager.getInstance().getBaseUrl() + "/general/platform/dzim/shell/shop_desposit_query.bin";

    }

    public MApiRequest<ImOrderDO> getRequest() {
        Uri.Builder builder = Uri.parse(this.apiUrl).buildUpon();

        // When messageid is null the URL has no query string at all; otherwise Uri.Builder
        // percent-encodes the value.
        if (this.messageid != null) {
            builder.appendQueryParameter("messageid", this.messageid);
        }
        return BasicMApiRequest.mapiGet(builder.build().toString(), this.cacheType, ImOrderDO.DECODER);
    }
}
