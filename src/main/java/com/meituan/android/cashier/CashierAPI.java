package com.meituan.android.cashier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.meituan.android.cashier.activity.MTCashierActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * The cashier's entry for the app: opens the cashier for a trade (its number and pay token go in
 * the intent's data, where the cashier reads them; the result comes back to the request code), and
 * hands the cashier WeChat's answer to a payment (the local broadcast it listens for while open).
 */
public final class CashierAPI {

    static final String ACTION_WXPAY_RESULT = "com.sankuai.meituan.cashier.wxpay.result";

    private CashierAPI() {
    }

    public static void open(Activity activity, String tradeNo, String payToken, int requestCode) {
        Uri data = new Uri.Builder().scheme("meituanpayment").authority("cashier")
                .appendQueryParameter(MTCashierActivity.PARAM_TRADE_NO, tradeNo)
                .appendQueryParameter(MTCashierActivity.PARAM_PAY_TOKEN, payToken)
                .build();
        Intent intent = new Intent(activity, MTCashierActivity.class).setData(data);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void onWXPayResultGot(Context context, BaseResp resp) {
        Intent intent = new Intent(ACTION_WXPAY_RESULT);
        intent.putExtra("type", resp.getType());
        intent.putExtra("code", resp.errCode);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
