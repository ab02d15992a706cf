/*
 * JSON body posted to the bundle endpoint. Gson writes appVersion and mrnVersion under snake_case
 * keys and the other fields under their own names, and @Keep stops shrinking from renaming them.
 */
package com.meituan.android.mrn.debug;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class MRNDevAppupdateBundleRequest {
    @SerializedName("app_version")
    public int appVersion;
    public String channel;
    public String app;
    public String platform;
    @SerializedName("mrn_version")
    public String mrnVersion;

    public MRNDevAppupdateBundleRequest(int appVersion, String channel, String app, String platform, String mrnVersion) {
        this.appVersion = appVersion;
        this.channel = channel;
        this.app = app;
        this.platform = platform;
        this.mrnVersion = mrnVersion;
    }
}
