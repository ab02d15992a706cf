package com.meituan.android.barcodecashier.push.entity;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** What a merchant's order asks the payer to confirm before it is paid: the merchant and the sum. */
@JsonBean
public class OrderDetail implements Serializable {

    @SerializedName("merchant_name")
    private String merchantName;
    @SerializedName("total_fee")
    private String totalFee;

    public String getMerchantName() {
        return merchantName;
    }

    public String getTotalFee() {
        return totalFee;
    }
}
