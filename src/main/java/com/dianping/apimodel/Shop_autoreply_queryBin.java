/*
 * Builds a POST request that sends an optional shop id and decodes the reply with the Picasso
 * decoder; set shopid, then call getRequest.
 */
package com.dianping.apimodel;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.extra.Picasso;
import com.dianping.parrot.parrotlib.ParrotManager;
import com.meituan.android.paladin.b;

import java.util.ArrayList;

public final class Shop_autoreply_queryBin {

    public String shopid;
    private final String apiUrl;

    static {
        b.a("85a36a9a291af9087f54765d2398138c");
    }

    public Shop_autoreply_queryBin() {
        // The base URL is read from ParrotManager once, here, so each instance keeps the base it
        // saw when it was constructed.
        this.apiUrl = ParrotManager.getInstance().getBaseUrl() + "/general/platform/dzim/shell/shop_autoreply_query.bin";

    }

    public MApiRequest<Picasso> getRequest() {
        ArrayList<String> params = new ArrayList<String>();
        if (this.shopid != null) {
            params.add("shopid");
            params.add(this.shopid);
        }
        return BasicMApiRequest.mapiPost(this.apiUrl, Picasso.DECODER, params.toArray(new String[params.size()]));
    }
}
