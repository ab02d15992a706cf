/*
 * Builds a GET request with no parameters to a fixed URL, decoded as Picasso, using whatever cache
 * policy cacheType holds when getRequest runs.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.extra.Picasso;
import com.meituan.android.paladin.b;

public final class Shop_cityshoplist_queryBin {

    public CacheType cacheType = CacheType.NORMAL;
    private final String apiUrl;

    static {
        b.a("690bafecb05628618d3153f8601ba2d8");
    }

    public Shop_cityshoplist_queryBin() {
        this.apiUrl = "http://api-host.example/general/platform/dzim/shell/shop_cityshoplist_query.bin";

    }

    public MApiRequest<Picasso> getRequest() {
        // Nothing is appended to the builder, so the requested URL equals apiUrl.
        Uri.Builder builder = Uri.parse(this.apiUrl).buildUpon();

        return BasicMApiRequest.mapiGet(builder.build().toString(), this.cacheType, Picasso.DECODER);
    }
}
