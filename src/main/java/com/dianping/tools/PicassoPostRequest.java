/*
 * Builds a POST request whose reply is decoded as a Picasso model and which carries a
 * caller-supplied list of form parameters. setParams must run before buildUrl and buildParams,
 * because both read the stored key and list.
 */
package com.dianping.tools;

import android.text.TextUtils;

import com.dianping.apimodel.BasePostRequestBin;
import com.dianping.model.Picasso;

import java.util.ArrayList;

public class PicassoPostRequest extends BasePostRequestBin {
    static {
        com.meituan.android.paladin.b.a("7c33f99e7ce8f1cda54c5564d364f57a");
    }

    private String urlKey = "";
    ArrayList<String> postParams = new ArrayList<>();

    public void setParams(String url, String picassoGroup, String picassoName, String[] picassoFileNames, ArrayList<String> params) {
        this.urlKey = url;

        // A null list keeps the empty list created with the field, so buildParams then sends no
        // parameters.
        if (params != null)
            postParams = params;

        protocolType = 1;

        if (TextUtils.isEmpty(picassoName) && TextUtils.isEmpty(picassoGroup) && picassoFileNames == null) {
            this.picasso_name = "not_have_picasso_name";
        } else {
            this.picasso_name = picassoName;
            this.picasso_array = picassoFileNames;
            this.picasso_group = picassoGroup;
        }

    }

    @Override
    protected String buildUrl() {
        if (needPicasso()) {
            decoder = Picasso.DECODER;
        }
        return com.dianping.BabelManager.getInstance().getHttpsUrl(urlKey);
    }

    @Override
    protected String[] buildParams() {
        // The list is copied into a new array, so changes made to the list after this call do not
        // reach the parameters already built.
        return postParams.toArray(new String[postParams.size()]);
    }

    @Override
    public boolean needPicasso() {
        return true;
    }
}
