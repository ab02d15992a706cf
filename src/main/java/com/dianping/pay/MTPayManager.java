/*
 * Opens the cashier for a trade and turns its activity result into at most one callback on a
 * single static listener. pay stores the listener and launches the cashier. The host activity must
 * pass its onActivityResult here, where the request code is matched and the outcome is mapped to
 * success, failure or cancel. Each callback clears the listener, so a result arriving later is
 * ignored.
 */
package com.dianping.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dianping.base.app.DPApplication;
import com.meituan.android.cashier.CashierAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class MTPayManager {

    /**
     * Only results carrying this request code are handled in onActivityResult.
     */
    private static final int REQUEST_CODE_CASHIER = 9853;

    public static final int PAYRESULT_ERRORCODE_PAYSUCCESS = 0; //支付成功
    public static final int PAYRESULT_ERRORCODE_PARAMERROR = 1; //参数错误
    public static final int PAYRESULT_ERRORCODE_USERCANCEL = 2; //用户取消支付
    public static final int PAYRESULT_ERRORCODE_MTERROR = 3; //美团内部错误
    public static final int PAYRESULT_ERRORCODE_THIRDPARTYERROR = 4; //第三方支付错误

    public interface MTPayResultListener {
        void onPaySuccess(int errorCode, String errorMsg);
        void onPayFailed(int errorCode, String errorMsg);
        void onUserCancel(int errorCode, String errorMsg);
    }

    public static final String WXPAY_TRANSTRACTION = "meituanpayment";

    private static MTPayResultListener payResultListener = null;
    private static MTPayManager mtPayManager = null;

    public static MTPayManager instance() {
        if (mtPayManager == null) {
            mtPayManager = new MTPayManager();
        }
        return mtPayManager;
    }

    /**
     * Nothing happens when the listener is null. Any earlier pending listener is dropped without a
     * callback before the new one is stored in the static field.
     */
    public void pay(String tradeNo, String payToken, Activity activity, MTPayResultListener payResultListener) {

        if (payResultListener != null) {

            instance().clear();

            this.payResultListener = payResultListener;

            if (!TextUtils.isEmpty(tradeNo) && !TextUtils.isEmpty(payToken)) {

                CashierAPI.open(activity, tradeNo, payToken, REQUEST_CODE_CASHIER);
            } else {
                // An empty tradeNo or payToken fails at once with the parameter-error code,
                // without opening the cashier.
                onPayFailed(PAYRESULT_ERRORCODE_PARAMERROR, "参数错误");
            }
        }
    }

    public void clear() {
        payResultListener = null;
    }

    public void onDestory(){
        clear();
    }

    public void onWXPayResultGot(BaseResp resp) {
        CashierAPI.onWXPayResultGot(DPApplication.instance().getApplicationContext(), resp);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){

        if (requestCode == REQUEST_CODE_CASHIER) {
            // A cancel from the cashier becomes onUserCancel with code 2.
            if (resultCode == Activity.RESULT_CANCELED) {
                onUserCancel(PAYRESULT_ERRORCODE_USERCANCEL, "用户取消");
            } else if (resultCode == Activity.RESULT_OK) {
                // A RESULT_OK without a result extra, or any other result code, fires no callback
                // and leaves the listener set.
                if(data != null && data.hasExtra("result")) {
                    int result = data.getIntExtra("result", -1);
                    // Cashier result 1 maps to success, 2 maps to the third-party error code 4,
                    // and anything else maps to PAYRESULT_ERRORCODE_MTERROR (3).
                    switch (result) {
                        case 1: //支付成功
                            onPaySuccess(PAYRESULT_ERRORCODE_PAYSUCCESS, "");
                            break;
                        case 2: //支付失败
                            onPayFailed(PAYRESULT_ERRORCODE_THIRDPARTYERROR, "支付失败");
                            break;
                        default:
                            onPayFailed(PAYRESULT_ERRORCODE_MTERROR, "支付失败");
                            break;
                    }
                }
            }
        }
    }

    private void onUserCancel(int errorCode, String errorMsg) {
        if (payResultListener != null) {
            payResultListener.onUserCancel(errorCode, errorMsg);
            payResultListener = null;
        }
    }

    private void onPaySuccess(int errorCode, String errorMsg) {
        if (payResultListener != null) {
            payResultListener.onPaySuccess(errorCode, errorMsg);
            payResultListener = null;
        }
    }

    private void onPayFailed(int errorCode, String errorMsg) {
        if (payResultListener != null) {
            payResultListener.onPayFailed(errorCode, errorMsg);
            payResultListener = null;
        }
    }
}
