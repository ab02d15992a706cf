package com.meituan.android.cashier.model.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.cashier.base.view.BannerView;
import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** A banner of a pay page: its picture and the page it opens. */
@JsonBean
public class BannerItem implements Serializable, BannerView.BannerItem {
    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("link_url")
    private String linkUrl;

    public String getLinkUrl() {
        return linkUrl;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }
}
