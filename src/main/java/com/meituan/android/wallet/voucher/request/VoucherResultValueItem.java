package com.meituan.android.wallet.voucher.request;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** A line of a recharge's result: what it is, and its amount. */
@JsonBean
public class VoucherResultValueItem implements Serializable {
    private String desc;
    private double value;

    public String getDesc() {
        return desc;
    }

    public double getValue() {
        return value;
    }
}
