/*
 * Collects the inputs that PayRequest turns into /cashier/directpay parameters; fields are public
 * and set directly by callers.
 */
package com.meituan.android.cashier.model.params;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/**
 * 支付参数
 */
@JsonBean
public class PayParams implements Serializable, Cloneable {
    public String tradeNo;
    public String payToken;
    public String payMethod;
    public String payType;
    public String bankCard;
    public String bankType;
    public String smsCode;
    public double payMoney;// 使用信用支付需要入参
    public String payPassword;
    /**
     * This field and couponCode are boxed Long so that null can mean absent: PayRequest sends
     * campaign_id and cashticket_code only when they are non-null.
     */
    public Long campaignId;
    public String cardNumber;
    public String scannedBankcardNo;
    public Long couponCode;

    @Override
    public PayParams clone() {
        PayParams payParams = null;
        try {
            // Shallow field copy; on CloneNotSupportedException the stack trace is printed and
            // null is returned.
            payParams = (PayParams) super.clone();
        } catch (CloneNotSupportedException e) {
            // Should never happen here
            e.printStackTrace();
        }
        return payParams;
    }

}
