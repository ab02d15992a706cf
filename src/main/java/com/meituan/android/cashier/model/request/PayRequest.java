/*
 * Turns a PayParams plus an IMSI string into the parameters of /cashier/directpay and reads the
 * answer as a PayResult. tradeno, pay_token, pay_method, pay_type and imsi are always put; every
 * other key is added only when its field is set.
 */
package com.meituan.android.cashier.model.request;

import android.text.TextUtils;

import com.meituan.android.cashier.model.bean.PayResult;
import com.meituan.android.cashier.model.params.PayParams;
import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

public class PayRequest extends BaseBusinessRequest<PayResult> {

    private static final String PATH = "/cashier/directpay";

    public PayRequest(PayParams payParams, String imsi) {
        getParam().put("tradeno", payParams.tradeNo);
        getParam().put("pay_token", payParams.payToken);
        getParam().put("pay_method", payParams.payMethod);
        getParam().put("pay_type", payParams.payType);
        // Strings are skipped when null or empty, so a caller drops an option by leaving the field
        // empty; the map then has no such key rather than an empty value.
        if (!TextUtils.isEmpty(payParams.bankType)) {
            getParam().put("bank_type", payParams.bankType);
        }
        if (!TextUtils.isEmpty(payParams.bankCard)) {
            getParam().put("bank_card", payParams.bankCard);
        }
        if (!TextUtils.isEmpty(payParams.payPassword)) {
            getParam().put("pay_password", payParams.payPassword);
        }
        if (!TextUtils.isEmpty(payParams.smsCode)) {
            getParam().put("sms_verifycode", payParams.smsCode);
        }
        // Long values are sent through toString, so a campaignId of 42 becomes "42"; null leaves
        // the key out.
        if (payParams.campaignId != null) {
            getParam().put("campaign_id", payParams.campaignId.toString());
        }

        if (!TextUtils.isEmpty(payParams.cardNumber)) {
            getParam().put("bankcard_no", payParams.cardNumber);
        }
        if (!TextUtils.isEmpty(payParams.scannedBankcardNo)) {
            getParam().put("scanned_bankcard_no", payParams.scannedBankcardNo);
        }

        if (payParams.couponCode != null) {
            getParam().put("cashticket_code", payParams.couponCode.toString());
        }

        getParam().put("imsi", imsi);
    }

    @Override
    public String createPath() {
        return PATH;
    }
}
