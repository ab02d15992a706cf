/*
 * Builds a POST request that carries a shop id and an online message, with the reply decoded as
 * Picasso.
 */
package com.dianping.apimodel;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.extra.Picasso;
import com.meituan.android.paladin.b;

import java.util.ArrayList;

public final class Shop_onlinemsg_editBin {

    public String shopid;
    public String onlinemsg;
    private final String apiUrl;

    static {
        b.a("e8e42e36c0a6d42fc6a2a3a27ce723aa");
    }

    public Shop_onlinemsg_editBin() {
        this.apiUrl = "http://api-host.example/general/platform/dzim/shell/shop_onlinemsg_edit.bin";

    }

    public MApiRequest<Picasso> getRequest() {
        // Keys and values alternate in one list, so its length is always even. A null field drops
        // both its key and its value: onlinemsg "ok" alone gives ["onlinemsg","ok"].
        ArrayList<String> params = new ArrayList<String>();
        if (this.shopid != null) {
            params.add("shopid");
            params.add(this.shopid);
        }
        if (this.onlinemsg != null) {
            params.add("onlinemsg");
            params.add(this.onlinemsg);
        }
        return BasicMApiRequest.mapiPost(this.apiUrl, Picasso.DECODER, params.toArray(new String[params.size()]));
    }
}
