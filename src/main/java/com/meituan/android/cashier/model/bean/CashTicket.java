package com.meituan.android.cashier.model.bean;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** A cash ticket (coupon) the order can use: its code and its value. */
@JsonBean
public class CashTicket implements Serializable {
    private Long code;
    private float value;

    public Long getCode() {
        return code;
    }

    public float getValue() {
        return value;
    }
}
