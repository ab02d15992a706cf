/*
 * Connects a CountdownButton to the mobile login fragment: when the countdown completes, the
 * fragment's onCountdownCompleted runs.
 */
package com.meituan.epassport.libcore.modules.login;

import com.meituan.epassport.core.view.CountdownButton;

final class MobileCountdownListener implements CountdownButton.CompletionListener {
    private final EPassportMobileLoginFragment epassportMobileLoginFragment;

    private MobileCountdownListener(EPassportMobileLoginFragment epassportMobileLoginFragment) {
        this.epassportMobileLoginFragment = epassportMobileLoginFragment;
    }

    public static CountdownButton.CompletionListener create(EPassportMobileLoginFragment epassportMobileLoginFragment) {
        return new MobileCountdownListener(epassportMobileLoginFragment);
    }

    @Override
    public void onCompleted() {
        // The button passes no data, so the fragment has to read any state it needs on its own.
        this.epassportMobileLoginFragment.onCountdownCompleted();
    }
}
