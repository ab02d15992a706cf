/*
 * Adapts the fragment's _lambda$addSmsCodeEtRightView$236 to a CountdownButton.CompletionListener.
 * When the countdown reports completion, the no-argument method is called on the fragment fixed at
 * creation.
 */
package com.meituan.epassport.libcore.modules.bindphone;

import com.meituan.epassport.core.view.CountdownButton;

final class SmsCodeCountdownFinishListener implements CountdownButton.CompletionListener {
    private final EPassportBindPhoneFragment fragment;

    private SmsCodeCountdownFinishListener(EPassportBindPhoneFragment fragment) {
        this.fragment = fragment;
    }

    public static CountdownButton.CompletionListener create(EPassportBindPhoneFragment fragment) {
        return new SmsCodeCountdownFinishListener(fragment);
    }

    @Override
    public void onCompleted() {
        this.fragment._lambda$addSmsCodeEtRightView$236();
    }
}
