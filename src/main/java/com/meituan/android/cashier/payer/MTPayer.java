package com.meituan.android.cashier.payer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.meituan.android.cashier.callbacks.IPayOrderWorkerCallbacks;
import com.meituan.android.cashier.model.params.PayParams;
import com.meituan.android.pay.activity.PayActivity;

/**
 * Pays an order the account's own pay covers in full: it opens the pay SDK's host screen with the
 * next step's URL; that screen answers the cashier's REQUEST_MEITUAN_PAY_RESULT with pay_result.
 */
public class MTPayer extends Payer {

    /** The cashier's REQUEST_MEITUAN_PAY_RESULT and its extras' names. */
    private static final int REQUEST_MEITUAN_PAY_RESULT = 13;

    private IPayOrderWorkerCallbacks callback;

    public void setCallback(IPayOrderWorkerCallbacks callback) {
        this.callback = callback;
    }

    @Override
    public void execute(Activity activity, PayParams params, String chargePojo) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("url", chargePojo);
        intent.putExtra("trade_number", params.tradeNo);
        intent.putExtra("pay_token", params.payToken);
        try {
            activity.startActivityForResult(intent, REQUEST_MEITUAN_PAY_RESULT);
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onPayException(e);
            }
        }
    }
}
