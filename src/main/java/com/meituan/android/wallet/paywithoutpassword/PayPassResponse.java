/*
 * Carries the reply to the paypass request as three optional sections: password-free payment,
 * fingerprint payment and WeChat password-free payment. The accessors only get and set them, and a
 * section that is never set stays null.
 */
package com.meituan.android.wallet.paywithoutpassword;

import com.meituan.android.paycommon.lib.utils.JsonBean;
import com.meituan.android.paycommon.lib.wxpay.bean.WxNoPassPay;

import java.io.Serializable;

@JsonBean
public class PayPassResponse implements Serializable {

    /**
     * 免密支付
     */
    private NoPassPayInfo noPassPay;

    /**
     * 指纹支付
     */
    private TouchPayInfo touchPay;

    /**
     * 微信免密支付
     */
    private WxNoPassPay wxNoPassPay;

    public NoPassPayInfo getNoPassPay() {
        return noPassPay;
    }

    public void setNoPassPay(NoPassPayInfo noPassPay) {
        this.noPassPay = noPassPay;
    }

    public TouchPayInfo getTouchPay() {
        return touchPay;
    }

    public void setTouchPay(TouchPayInfo touchPay) {
        this.touchPay = touchPay;
    }

    public WxNoPassPay getWxNoPassPay() {
        return wxNoPassPay;
    }

    public void setWxNoPassPay(WxNoPassPay wxNoPassPay) {
        this.wxNoPassPay = wxNoPassPay;
    }
}
