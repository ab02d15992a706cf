/*
 * Image content entry that adds a URL, a name and a Float width and height, keyed the same way as
 * its parent; the constructor sets type to 1.
 */
package com.dianping.richtext.model;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.b;

public class ButterflyImageInfo extends ButterflyContentInfo {

    @SerializedName(alternate = {"url"}, value = "u")
    public String url;

    @SerializedName(alternate = {"imagename"}, value = "in")
    public String imagename;

    @SerializedName(alternate = {"width"}, value = "w")
    public Float width;

    @SerializedName(alternate = {"height"}, value = "h")
    public Float height;

    static {
        b.a("bcbf9dd4d07c5826208f2ef9d762c5d3");
    }

    public ButterflyImageInfo() {
        // A type key in the JSON overwrites this preset.
        type = 1;
    }
}
