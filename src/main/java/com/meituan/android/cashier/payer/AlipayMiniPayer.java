package com.meituan.android.cashier.payer;

import android.app.Activity;

import com.meituan.android.cashier.callbacks.IPayOrderWorkerCallbacks;
import com.meituan.android.cashier.model.params.PayParams;

/**
 * Pays through Alipay's web (wap) payment. Alipay is outside this build: the charge is handed to no
 * one and the payment answers failed (unpaid); the caller's pay button lock is released when the
 * screen resumes.
 */
public class AlipayMiniPayer extends Payer {

    private IPayOrderWorkerCallbacks callback;

    public void setCallback(IPayOrderWorkerCallbacks callback) {
        this.callback = callback;
    }

    @Override
    public void execute(Activity activity, PayParams params, String chargePojo) {
        if (callback != null) {
            callback.onPayFail("支付宝支付暂不可用");
        }
    }
}
