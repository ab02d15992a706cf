package com.meituan.android.cashier.payer;

import android.app.Activity;

import com.meituan.android.cashier.alipay.MobileSecurePayHelper;
import com.meituan.android.cashier.callbacks.IPayOrderWorkerCallbacks;
import com.meituan.android.cashier.model.params.PayParams;

/**
 * Pays through Alipay's app. Alipay's pay SDK is outside this build, so the charge is handed to no
 * one: the payment answers failed (unpaid), naming why, and the order stays unpaid.
 */
public class AliAppPayer extends Payer {

    private IPayOrderWorkerCallbacks callback;

    public void setCallback(IPayOrderWorkerCallbacks callback) {
        this.callback = callback;
    }

    @Override
    public void execute(Activity activity, PayParams params, String chargePojo) {
        if (callback == null) {
            return;
        }
        if (!new MobileSecurePayHelper(activity).isMobileSpExist()) {
            callback.onPayFail("您还未安装支付宝");
        } else {
            callback.onPayFail("支付宝支付暂不可用");
        }
    }
}
