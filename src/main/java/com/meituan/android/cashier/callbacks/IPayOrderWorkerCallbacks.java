package com.meituan.android.cashier.callbacks;

/**
 * What a payer tells the screen that handed it the order: its work starting and its data loaded,
 * then how the payment ended.
 */
public interface IPayOrderWorkerCallbacks {

    void onPayPreExecute();

    void onDataLoaded();

    void onPaySuccess();

    void onPayFail(String failMsg);

    void onPayCancel();

    void onPayException(Exception e);
}
