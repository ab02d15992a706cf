package com.meituan.android.wallet.bankcard.append;

import com.meituan.android.paycommon.lib.utils.JsonBean;
import com.meituan.android.wallet.utils.MapProperty;

import java.io.Serializable;

/** How a bind form's field shows: its name and its hint. */
@JsonBean
public class FactorDisplay implements Serializable {
    @MapProperty(mapProperty = "factorName")
    private String factorName;
    @MapProperty(mapProperty = "factorTip")
    private String factorTip;
}
