package com.meituan.android.cashier.payer;

import android.app.Activity;

import com.meituan.android.cashier.callbacks.IPayOrderWorkerCallbacks;
import com.meituan.android.cashier.model.params.PayParams;

/**
 * Pays through WeChat's password-free payment. WeChat is outside this build: the charge is handed
 * to no one and the payment answers failed (unpaid).
 */
public class WechatPayerWithoutPassword extends Payer {

    private IPayOrderWorkerCallbacks callback;

    public void setCallback(IPayOrderWorkerCallbacks callback) {
        this.callback = callback;
    }

    @Override
    public void execute(Activity activity, PayParams params, String chargePojo) {
        if (callback != null) {
            callback.onPayFail("微信免密支付暂不可用");
        }
    }
}
