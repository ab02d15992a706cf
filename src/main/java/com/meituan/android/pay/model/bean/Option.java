package com.meituan.android.pay.model.bean;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** A choice of a bank factor (a kind of ID, say): what it shows and the value it sends. */
@JsonBean
public class Option implements Serializable {
    private Display display;
    private String value;

    public Display getDisplay() {
        return display;
    }

    public String getValue() {
        return value;
    }
}
