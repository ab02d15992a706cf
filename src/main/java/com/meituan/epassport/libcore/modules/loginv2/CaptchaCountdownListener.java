/*
 * Forwards the end of a CountdownButton's countdown to the mobile login fragment by calling
 * onCountdownCompleted on each completion callback, holding no state beyond that fragment.
 */
package com.meituan.epassport.libcore.modules.loginv2;

import com.meituan.epassport.core.view.CountdownButton;

final class CaptchaCountdownListener implements CountdownButton.CompletionListener {
    private final EPassportMobileLoginFragmentV2 fragment;

    private CaptchaCountdownListener(EPassportMobileLoginFragmentV2 fragment) {
        this.fragment = fragment;
    }

    public static CountdownButton.CompletionListener create(EPassportMobileLoginFragmentV2 fragment) {
        return new CaptchaCountdownListener(fragment);
    }

    @Override
    public void onCompleted() {
        fragment.onCountdownCompleted();
    }
}
