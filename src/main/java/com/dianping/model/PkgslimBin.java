/*
 * Builds an OkHttp GET request for the pkgslim.bin resource. It picks the beta or the production
 * URL by enableBeta, then appends one query parameter for each of the five public fields that is
 * non-null. Callers set the fields first and then call getRequest. Null fields are left out of the
 * query rather than sent empty.
 */
package com.dianping.model;

import android.net.Uri;

import com.meituan.android.paladin.b;

import okhttp3.Request;

public final class PkgslimBin {
    public boolean enableBeta = false;

    private final String apiUrl ="https://mapi.merchant.example/mapi/framework/pkgslim.bin";
    private final String betaUrl ="https://m.api.beta.example/framework/pkgslim.bin";
    static {
        b.a("cc433db8f1d14d0066baa8ac4c6ea02a");
    }
    public String filekey;
    public Integer filetype;
    public String appversion;
    public String client;
    public Integer abitype;

    public PkgslimBin() {
    }

    public Request getRequest() {
        // Parameters appear in the order of the checks below. For example, with enableBeta false,
        // filetype 2 and client "android", the result is the production URL plus
        // ?filetype=2&client=android.
        Uri.Builder builder = Uri.parse(enableBeta ? betaUrl : apiUrl).buildUpon();
        if (filekey != null) {
            builder = builder.appendQueryParameter("filekey", filekey);
        }
        if (filetype != null) {
            builder = builder.appendQueryParameter("filetype", filetype.toString());
        }
        if (appversion != null) {
            builder = builder.appendQueryParameter("appversion", appversion);
        }
        if (client != null) {
            builder = builder.appendQueryParameter("client", client);
        }
        if (abitype != null) {
            builder = builder.appendQueryParameter("abitype", abitype.toString());
        }
        // Request.Builder defaults to GET when no method is set.
        return new Request.Builder().url(builder.toString()).build();
    }
}
