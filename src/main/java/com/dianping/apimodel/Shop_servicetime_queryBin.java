/*
 * Builds a POST request that sends at most one form parameter, the shop id, to a fixed endpoint
 * and decodes the reply as Picasso.
 */
package com.dianping.apimodel;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.extra.Picasso;
import com.meituan.android.paladin.b;

import java.util.ArrayList;

public final class Shop_servicetime_queryBin {

    public String shopid;
    private final String apiUrl;

    static {
        b.a("348339053efec7c65fa0adc1f3ca26b1");
    }

    public Shop_servicetime_queryBin() {
        this.apiUrl = "http://api-host.example/general/platform/dzim/shell/shop_servicetime_query.bin";

    }

    public MApiRequest<Picasso> getRequest() {
        // A null shopid leaves the list empty, so the POST carries no parameters, while shopid "5"
        // gives ["shopid","5"].
        ArrayList<String> params = new ArrayList<String>();
        if (this.shopid != null) {
            params.add("shopid");
            params.add(this.shopid);
        }
        return BasicMApiRequest.mapiPost(this.apiUrl, Picasso.DECODER, params.toArray(new String[params.size()]));
    }
}
