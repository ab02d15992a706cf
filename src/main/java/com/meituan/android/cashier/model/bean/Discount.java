package com.meituan.android.cashier.model.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** A discount of a pay type: fixed (type 1) or a rate (type 2), from a threshold, up to a most, leaving at least a fee. */
@JsonBean
public class Discount implements Serializable {
    private long id;
    private long type;
    private float discount;
    private float threshold;
    @SerializedName("max_discount")
    private float maxDiscount;
    @SerializedName("min_fee")
    private float minFee;

    public long getId() {
        return id;
    }

    public long getType() {
        return type;
    }

    public float getDiscount() {
        return discount;
    }

    public float getThreshold() {
        return threshold;
    }

    public float getMaxDiscount() {
        return maxDiscount;
    }

    public float getMinFee() {
        return minFee;
    }
}
