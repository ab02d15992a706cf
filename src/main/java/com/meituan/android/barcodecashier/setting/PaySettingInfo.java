/*
 * Serializable settings bean, marked @JsonBean, holding one WxNoPassPay section; PaySettingRequest
 * uses it as its response type.
 */
package com.meituan.android.barcodecashier.setting;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

@JsonBean
public class PaySettingInfo implements Serializable {

    private WxNoPassPay wxNoPassPay;

    public WxNoPassPay getWxNoPassPay() {
        return wxNoPassPay;
    }

    public void setWxNoPassPay(WxNoPassPay wxNoPassPay) {
        this.wxNoPassPay = wxNoPassPay;
    }

}
