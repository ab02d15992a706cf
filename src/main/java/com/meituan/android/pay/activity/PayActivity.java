package com.meituan.android.pay.activity;

import android.app.Activity;
import android.content.Intent;

import com.meituan.android.pay.model.bean.BankInfo;
import com.meituan.android.pay.model.request.PayRequest;
import com.meituan.android.pay.utils.PayExceptionUtils;
import com.meituan.android.paycommon.lib.activity.PayBaseActivity;
import com.meituan.android.paycommon.lib.request.IRequestCallback;

import java.util.Map;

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

    /**
     * Submits a quick pay step to the URL its page named (a path on the pay host): the step's
     * params and the order's extra data, each value as text. The next step's BankInfo comes back
     * to the callback under the tag.
     */
    public static void payOrder(final String url, Map<Object, Object> params, Map<Object, Object> extraData,
                                int tag, IRequestCallback callback) {
        PayRequest<BankInfo> request = new PayRequest<BankInfo>() {
            @Override
            public String createPath() {
                return url;
            }
        };
        putAll(request, extraData);
        putAll(request, params);
        request.exe(callback, tag);
    }

    private static void putAll(PayRequest<BankInfo> request, Map<Object, Object> values) {
        if (values != null) {
            for (Map.Entry<Object, Object> entry : values.entrySet()) {
                request.getParam().put(String.valueOf(entry.getKey()), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
            }
        }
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
