/*
 * Builds a POST request to a fixed URL that sends an optional shop id and decodes the reply as
 * Picasso.
 */
package com.dianping.apimodel;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.extra.Picasso;
import com.meituan.android.paladin.b;

import java.util.ArrayList;

public final class Shop_overtimelist_queryBin {

    public String shopid;
    private final String apiUrl;

    static {
        b.a("dadf571871f105a5dbca2cd0c7cdb681");
    }

    public Shop_overtimelist_queryBin() {
        this.apiUrl = "http://api-host.example/general/platform/dzim/shell/shop_overtimelist_query.bin";

    }

    public MApiRequest<Picasso> getRequest() {
        ArrayList<String> params = new ArrayList<String>();
        if (this.shopid != null) {
            params.add("shopid");
            params.add(this.shopid);
        }
        // The list becomes a two-element array when shopid is set and an empty one when it is
        // null. It is passed to mapiPost as the varargs parameter list.
        return BasicMApiRequest.mapiPost(this.apiUrl, Picasso.DECODER, params.toArray(new String[params.size()]));
    }
}
