package com.meituan.android.barcodecashier.push.entity;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** An order a pay code was used for: how it is to be paid and the charge its payer is handed. */
@JsonBean
public class OrderInfo implements Serializable {

    @SerializedName("pay_type")
    private String payType;
    private String url;

    public String getPayType() {
        return payType;
    }

    public String getUrl() {
        return url;
    }
}
