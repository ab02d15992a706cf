/*
 * Click listener that passes each click, with the clicked View, to the mobile login fragment's
 * onSendSmsClicked.
 */
package com.meituan.epassport.libcore.modules.login;

import android.view.View;

final class MobileLoginClickListener implements View.OnClickListener {
    private final EPassportMobileLoginFragment epassportMobileLoginFragment;

    private MobileLoginClickListener(EPassportMobileLoginFragment epassportMobileLoginFragment) {
        this.epassportMobileLoginFragment = epassportMobileLoginFragment;
    }

    public static View.OnClickListener create(EPassportMobileLoginFragment epassportMobileLoginFragment) {
        return new MobileLoginClickListener(epassportMobileLoginFragment);
    }

    @Override
    public void onClick(View v) {
        // Android calls click listeners on the UI thread, so the handler may update views
        // directly.
        this.epassportMobileLoginFragment.onSendSmsClicked(v);
    }
}
