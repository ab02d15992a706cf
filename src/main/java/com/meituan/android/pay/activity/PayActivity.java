package com.meituan.android.pay.activity;

import android.app.Activity;
import android.content.Intent;

import com.meituan.android.pay.utils.PayExceptionUtils;
import com.meituan.android.paycommon.lib.activity.PayBaseActivity;

/**
 * Quick pay's host screen. The screens of its flow end it by coming back to it (clearing what is
 * above it) with the pay_result and pay_msg extras (1: paid); it hands them on to its caller as
 * its result and closes.
 */
public class PayActivity extends PayBaseActivity {

    public static final int PAY_RESULT_OK = 1;

    public static void payOK(Activity activity) {
        PayExceptionUtils.exitSDK(activity, null, PAY_RESULT_OK);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("pay_result")) {
            setResult(RESULT_OK, new Intent().putExtra("pay_result", intent.getIntExtra("pay_result", -1))
                    .putExtra("pay_msg", intent.getStringExtra("pay_msg")));
            finish();
        }
    }
}
