/*
 * Builds a GET request whose reply is decoded as a Picasso model. setParams stores the URL key,
 * group, file names and cache type, and buildUrl later turns that key into a full address.
 */
package com.dianping.tools;

import android.net.Uri;
import android.text.TextUtils;

import com.dianping.apimodel.BaseGetRequestBin;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.model.Picasso;

public class PicassoGetRequest extends BaseGetRequestBin {
    static {
        com.meituan.android.paladin.b.a("486fd8f1be4bef06ee0f162c848d2eed");
    }

    private String urlKey = "";

    public void setParams(String url, String picassoGroup, String picassoName, String[] picassoFileNames, CacheType cacheType) {
        // When no name, group or file list is given, a marker name is set, and the array and group
        // fields keep their earlier values.
        if (TextUtils.isEmpty(picassoName) && TextUtils.isEmpty(picassoGroup) && picassoFileNames == null) {
            this.picasso_name = "not_have_picasso_name";
        } else {
            this.picasso_name = picassoName;
            this.picasso_array = picassoFileNames;
            this.picasso_group = picassoGroup;
        }
        this.urlKey = url;
        // A null cache type leaves the inherited default in place.
        if (cacheType != null) {
            this.cacheType = cacheType;
        }
        protocolType = 1;
    }

    @Override
    protected String buildUrl() {
        if (needPicasso()) {
            decoder = Picasso.DECODER;
        }
        // urlKey is resolved through BabelManager before parsing. No query parameters are added
        // here.
        Uri.Builder uriBuilder = Uri.parse(com.dianping.BabelManager.getInstance().getHttpsUrl(urlKey)).buildUpon();
        return uriBuilder.toString();
    }

    @Override
    public boolean needPicasso() {
        return true;
    }
}
