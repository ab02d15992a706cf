package com.meituan.android.wallet.bankcard.append;

import com.meituan.android.paycommon.lib.utils.JsonBean;
import com.meituan.android.wallet.utils.MapProperty;

import java.io.Serializable;

/** A choice of a bind form's field (a kind of ID, say): what it shows and the value it sends. */
@JsonBean
public class Option implements Serializable {
    @MapProperty(mapClass = "com.meituan.android.pay.model.bean.Display", mapProperty = "display")
    private FactorDisplay display;
    @MapProperty(mapProperty = "value")
    private String value;
}
