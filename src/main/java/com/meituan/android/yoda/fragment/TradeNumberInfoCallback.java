/*
 * Handles the result of the fragment's initial info request, and every path first returns the
 * fragment to idle. A response whose prompt parses as a String counts as success and raises the
 * keyboard on the number field 300 ms later through postDelayed. A status of 0 with an error goes
 * to processError. Any other response shows a network-error toast unless the activity is
 * finishing. Transport errors also go to processError, with false as the third argument, as on the
 * status-error path.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.util.ActivityStateUtil;
import android.support.annotation.NonNull;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.YodaResultCallback;
import com.meituan.android.yoda.util.DensityUtils;
import com.meituan.android.yoda.util.ViewUtils;

class TradeNumberInfoCallback implements YodaResultCallback<YodaResult> {

    /**
     * Held strongly for the callback's lifetime, and used for idle state, error handling, delayed
     * posting and the edit text field.
     */
    final TradeNumberFragment fragment;

    TradeNumberInfoCallback(TradeNumberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String requestCode, @NonNull YodaResult yodaResult) {
        fragment.idle();
        if (fragment.gsonParsePrompt(yodaResult, String.class) != null) {
            fragment.postDelayed(this::showKeyboard, 300L);
            return;
        }
        if (yodaResult.status == 0 && yodaResult.error != null) {
            fragment.processError(requestCode, yodaResult.error, false);
            return;
        }
        // The toast is skipped while the activity is finishing.
        if (!fragment.isActivityFinishing()) {
            DensityUtils.showToast(fragment.getActivity(), R.string.yoda_error_net);
        }
    }

    final void showKeyboard() {
        ActivityStateUtil.showSoftInput(fragment.mTradeNumberEditText);
    }

    @Override
    public void onError(String requestCode, @NonNull com.meituan.android.yoda.retrofit.Error error) {
        fragment.idle();
        fragment.processError(requestCode, error, false);
    }
}
