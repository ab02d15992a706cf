/*
 * Holds one banner entry for AdBanner: the image URL to load, the URL opened on tap, and the ad id
 * sent with click statistics. Every field can be changed through setters, and none is validated,
 * so any may be null. AdBanner treats a null or empty jump URL as "not clickable".
 */
package com.dianping.widget;

import com.meituan.android.paladin.b;

public class AdItem {
    static {
        b.a("2cc8076d077424b4fe4190404cb4d670");
    }
    /**
     * The arguments are image URL, jump URL, then ad id; all three are Strings, so swapping them
     * still compiles.
     */
    public AdItem(String imageURL, String jumpURL, String adId) {
        this.imageURL = imageURL;
        this.jumpURL = jumpURL;
        this.adId = adId;
    }

    // 图片url
    private String imageURL;
    // 点击后跳转url
    private String jumpURL;
    // 广告位id，打点用
    private String adId;

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getJumpURL() {
        return jumpURL;
    }

    public void setJumpURL(String jumpURL) {
        this.jumpURL = jumpURL;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }
}
