/*
 * Builds a POST request that sends a shop id, a message text and two integer settings, overtime
 * and openreply, as form parameters, decoded as Picasso.
 */
package com.dianping.apimodel;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.extra.Picasso;
import com.meituan.android.paladin.b;

import java.util.ArrayList;

public final class Shop_overtimereply_editBin {

    public String shopid;
    public String overtimemsg;
    /**
     * Integers are converted with toString, so overtime 30 is sent as "30".
     */
    public Integer overtime;
    public Integer openreply;
    private final String apiUrl;

    static {
        b.a("69946302fd0e5ffbcc74fb4376b94750");
    }

    public Shop_overtimereply_editBin() {
        this.apiUrl = "http://api-host.example/general/platform/dzim/shell/shop_overtimereply_edit.bin";

    }

    public MApiRequest<Picasso> getRequest() {
        // Pairs are added in shopid, overtimemsg, overtime, openreply order, and any null field is
        // left out. With shopid "5" and openreply 1 the array is ["shopid","5","openreply","1"].
        ArrayList<String> params = new ArrayList<String>();
        if (this.shopid != null) {
            params.add("shopid");
            params.add(this.shopid);
        }
        if (this.overtimemsg != null) {
            params.add("overtimemsg");
            params.add(this.overtimemsg);
        }
        if (this.overtime != null) {
            params.add("overtime");
            params.add(this.overtime.toString());
        }
        if (this.openreply != null) {
            params.add("openreply");
            params.add(this.openreply.toString());
        }
        return BasicMApiRequest.mapiPost(this.apiUrl, Picasso.DECODER, params.toArray(new String[params.size()]));
    }
}
