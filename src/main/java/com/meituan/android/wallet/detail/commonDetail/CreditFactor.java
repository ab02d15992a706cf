package com.meituan.android.wallet.detail.commonDetail;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** A row of a transaction's detail: its name, its value, and the value's colour rank (1 green, 2 orange). */
@JsonBean
public class CreditFactor implements Serializable {
    private static final long serialVersionUID = 1L;

    private String key;
    private String value;
    private int rank;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public int getRank() {
        return rank;
    }
}
