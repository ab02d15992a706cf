/*
 * Base activity for barcode cashier screens that turns pay-order worker callbacks into navigation
 * and toasts. Success, failure and error code 117003 reopen BarCodeActivity with a status in the
 * result extra. Cancel and non-PayException errors only show a toast, and other PayExceptions go
 * to ExceptionUtils.handleException. Every callback is ignored once the activity is destroyed. Its
 * overrides also supply the WeChat password-free dialog layouts, the guide URL and the result
 * request.
 */
package com.meituan.android.barcodecashier.base;

import android.content.Intent;
import android.text.TextUtils;

import com.meituan.android.barcodecashier.R;
import com.meituan.android.barcodecashier.barcode.BarCodeActivity;
import com.meituan.android.cashier.callbacks.IPayOrderWorkerCallbacks;
import com.meituan.android.cashier.model.request.WechatPayWithoutPswRequest;
import com.meituan.android.paycommon.lib.assist.PayException;
import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;
import com.meituan.android.paycommon.lib.utils.DialogUtils;
import com.meituan.android.paycommon.lib.utils.ExceptionUtils;
import com.meituan.android.paycommon.lib.wxpay.MTWxNoPwdPayBaseActivity;

public class BarCodeBaseActivity extends MTWxNoPwdPayBaseActivity implements IPayOrderWorkerCallbacks {
    /**
     * Values sent to BarCodeActivity under the result extra.
     */
    public static final int STATUS_FINISH = 1;
    public static final int STATUS_THIRD_PARTY_FAIL = 2;

    public void onPayPreExecute() {

    }

    public void onDataLoaded() {

    }

    @Override
    public void onPaySuccess() {
        if (activityEnable()) {
            handlePayResultAndFinish(STATUS_FINISH);
        }
    }

    @Override
    public void onPayFail(String failMsg) {
        if (activityEnable()) {
            if (!TextUtils.isEmpty(failMsg)) {
                // An empty message skips the toast but still reports the failure.
                DialogUtils.showToast(this, failMsg);
            }
            handlePayResultAndFinish(STATUS_THIRD_PARTY_FAIL);
        }
    }

    @Override
    public void onPayCancel() {
        if (activityEnable()) {
            // Cancel neither navigates nor finishes, so the user stays on this screen.
            DialogUtils.showToast(this, R.string.barcode__pay_cancel);
        }
    }

    @Override
    public void onPayException(Exception e) {
        if (activityEnable()) {
            if (e instanceof PayException) {
                onPayResultFail((PayException) e);
            } else {
                DialogUtils.showToast(this, R.string.barcode__error_msg_pay_later);
            }
        }
    }

    private void onPayResultFail(PayException payException) {
        // Code 117003 is shown as a toast and then treated like a finished payment.
        if (117003 == payException.getCode()) {
            DialogUtils.showToast(this, payException.getMessage());
            handlePayResultAndFinish(STATUS_FINISH);
        } else {
            ExceptionUtils.handleException(this, payException, BarCodeActivity.class);
        }
    }

    private void handlePayResultAndFinish(int status) {
        Intent intent = new Intent(this, BarCodeActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing BarCodeActivity in the task is brought to the
        // front, activities above it are removed, and it receives the intent without being
        // recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("result", status);
        startActivity(intent);
    }

    private boolean activityEnable() {
        return !isDestroyed;
    }

    @Override
    public String getWechatUrl() {
        // Null when no guide object has been loaded.
        return wechatPayWithoutPswGuide != null ? wechatPayWithoutPswGuide.getGuideUrl() : null;
    }

    @Override
    public int getFailDialogLayoutId() {
        return R.layout.paycommon__open_wechatpaywithoutpsw_fail;
    }

    @Override
    public int getSuccessDialogLayoutId() {
        return R.layout.paycommon__open_wechatpay_without_psw_success;
    }

    @Override
    public BaseBusinessRequest getResultRequest() {
        return new WechatPayWithoutPswRequest(tradeNo, payToken, "meituan-paycode");
    }
}
