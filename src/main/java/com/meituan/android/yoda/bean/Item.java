/*
 * Gson data holder for one entry: a coupon title, image URL, location description, deal id and
 * geohash, each read from the JSON key named in its annotation; @Keep preserves the fields for
 * reflection.
 */
package com.meituan.android.yoda.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.b;

@Keep
public class Item {

    @SerializedName("couponTitle")
    public String couponTitle;

    @SerializedName("imageUrl")
    public String imageUrl;

    @SerializedName("locationDesc")
    public String locationDesc;

    @SerializedName("dealid")
    public String dealid;

    @SerializedName("geohash")
    public String geohash;

    static {
        b.a("46dfbe55a4cfcad2825bcc237d5c5262");
    }
}
