package com.meituan.android.paycommon.lib.wxpay.bean;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** The pay settings' WeChat password-free pay row: whether it shows, and its state's tip. */
@JsonBean
public class WxNoPassPay implements Serializable {
    private boolean ifShow;
    private String tip;

    public boolean ifShow() {
        return ifShow;
    }

    public void setShow(boolean ifShow) {
        this.ifShow = ifShow;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
