/*
 * Handles the send-voice-code response for a VoiceFragment and updates its UI. On success it
 * starts the countdown, shows the tip and focuses the code field, opening the keyboard 200 ms
 * later. On error, processError gets the first chance to handle it. If not handled, an error
 * carrying a request code starts an extra verification that retries the send; otherwise the send
 * button is re-enabled.
 */
package com.meituan.android.yoda.fragment;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dianping.dppos.R;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.RequestCallback;
import com.meituan.android.yoda.util.ActivityStateUtil;
import com.meituan.android.yoda.util.DisplayUtils;

class VoiceSendCodeCallback implements RequestCallback<YodaResult> {

    final VoiceFragment fragment;

    VoiceSendCodeCallback(VoiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String requestCode, @NonNull YodaResult response) {
        fragment.idle();
        // When the activity is finishing, only a toast with the last result's message is shown,
        // and none of the UI is updated.
        if (!fragment.isActivityFinishing()) {
            DisplayUtils.showToast(fragment.getActivity(), R.string.yoda_sms_send_confirm_complete_tip);
            fragment.startCountDown();
            fragment.mConfirmCodeEditText.requestFocus();
            fragment.displayTip();
            fragment.postDelayed(this::focusConfirmCodeInput, 200L);
        } else {
            DisplayUtils.showToast(fragment.getActivity(), DisplayUtils.getLastResult().message);
        }
    }

    final void focusConfirmCodeInput() {
        ActivityStateUtil.showSoftInput(fragment.mConfirmCodeEditText);
    }

    @Override
    public void onError(String requestCode, @NonNull com.meituan.android.yoda.retrofit.Error error) {
        fragment.idle();
        if (fragment.processError(requestCode, error, true)) {
            return;
        }
        if (!fragment.isActivityFinishing()) {
            // Without a request code there is no extra step to run, so the user may simply press
            // send again.
            if (!TextUtils.isEmpty(error.requestCode)) {
                fragment.startExtraConfirm(error.requestCode);
                return;
            }
            fragment.invalidateSendConfirmCodeBtn(true);
        }
    }
}
