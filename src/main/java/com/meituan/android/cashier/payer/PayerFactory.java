package com.meituan.android.cashier.payer;

/**
 * The payer for the pay type the pay server's answer names; null for a type this cashier does not
 * know, which its callers tell the user is not supported.
 */
public final class PayerFactory {

    public static final String ALIPAY_APP = "alipay";
    public static final String ALIPAY_WAP = "alipaywap";
    public static final String WECHAT_PAY = "wxpay";
    public static final String WECHAT_PAY_WITHOUT_PASSWORD = "wxnopasswordpay";

    private PayerFactory() {
    }

    public static Payer getPayer(String payType) {
        if (ALIPAY_APP.equals(payType)) {
            return new AliAppPayer();
        } else if (ALIPAY_WAP.equals(payType)) {
            return new AlipayMiniPayer();
        } else if (WECHAT_PAY.equals(payType)) {
            return new WechatPayer();
        } else if (WECHAT_PAY_WITHOUT_PASSWORD.equals(payType)) {
            return new WechatPayerWithoutPassword();
        }
        return null;
    }
}
