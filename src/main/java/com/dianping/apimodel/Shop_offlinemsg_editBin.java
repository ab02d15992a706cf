/*
 * Builds a POST request that sends a shop id and an offline message as form parameters and decodes
 * the reply as Picasso.
 */
package com.dianping.apimodel;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.extra.Picasso;
import com.meituan.android.paladin.b;

import java.util.ArrayList;

public final class Shop_offlinemsg_editBin {

    public String shopid;
    public String offlinemsg;
    private final String apiUrl;

    static {
        b.a("9dcdeb22446f9398fc22b86f583bb41f");
    }

    public Shop_offlinemsg_editBin() {
        this.apiUrl = "http://api-host.example/general/platform/dzim/shell/shop_offlinemsg_edit.bin";

    }

    public MApiRequest<Picasso> getRequest() {
        // Parameters are collected as a flat key, value, key, value list: shopid "5" and
        // offlinemsg "hi" give ["shopid","5","offlinemsg","hi"], and with both fields null the
        // array is empty.
        ArrayList<String> params = new ArrayList<String>();
        if (this.shopid != null) {
            params.add("shopid");
            params.add(this.shopid);
        }
        if (this.offlinemsg != null) {
            params.add("offlinemsg");
            params.add(this.offlinemsg);
        }
        return BasicMApiRequest.mapiPost(this.apiUrl, Picasso.DECODER, params.toArray(new String[params.size()]));
    }
}
