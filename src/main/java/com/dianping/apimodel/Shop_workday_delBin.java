/*
 * Builds a POST to the shop_workday_del endpoint from batchno and shopid, decoded with
 * Picasso.DECODER, and takes no cache type.
 */
package com.dianping.apimodel;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.extra.Picasso;
import com.meituan.android.paladin.b;

import java.util.ArrayList;

public final class Shop_workday_delBin {
    static {
        b.a("68244ef4234a59fb191f145e48086c10");
    }

    private final String apiUrl = "http://mapi.shopservice.example/general/platform/dzim/shell/shop_workday_del.bin";
    public String batchno;
    public String shopid;

    public final MApiRequest<Picasso> getRequest() {
        // Flat list of alternating names and values, so a null field adds neither and pairs never
        // shift; both set gives [batchno, b, shopid, s].
        ArrayList<String> params = new ArrayList<String>();
        if (batchno != null) {
            params.add("batchno");
            params.add(batchno);
        }
        if (shopid != null) {
            params.add("shopid");
            params.add(shopid);
        }
        return BasicMApiRequest.mapiPost(apiUrl, Picasso.DECODER, params.toArray(new String[params.size()]));
    }
}
