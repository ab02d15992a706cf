package com.meituan.android.cashier.model.bean;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** A pay type's or bank's icon: its picture's URL when it can be chosen, and when it can't. */
@JsonBean
public class Icon implements Serializable {
    private String enable;
    private String disable;

    public String getEnable() {
        return enable;
    }

    public String getDisable() {
        return disable;
    }
}
