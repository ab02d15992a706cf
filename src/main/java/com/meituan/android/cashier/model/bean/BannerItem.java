package com.meituan.android.cashier.model.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** A banner of a pay page: the page it opens. */
@JsonBean
public class BannerItem implements Serializable {
    @SerializedName("link_url")
    private String linkUrl;

    public String getLinkUrl() {
        return linkUrl;
    }
}
