package com.meituan.android.barcodecashier.setting;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** The barcode-pay settings' WeChat password-free pay row: whether it shows, its title and its state's tip. */
@JsonBean
public class WxNoPassPay implements Serializable {

    private boolean ifShow;
    private String title;
    private String tip;

    public boolean isIfShow() {
        return ifShow;
    }

    public String getTitle() {
        return title;
    }

    public String getTip() {
        return tip;
    }
}
