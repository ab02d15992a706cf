/*
 * Click listener that passes each click, with the clicked View, to the mobile login fragment's
 * onInterCodeClicked.
 */
package com.meituan.epassport.libcore.modules.login;

import android.view.View;

final class MobileLoginViewClickListener implements View.OnClickListener {
    /**
     * Through this strong reference the fragment stays reachable as long as a view holds this
     * listener.
     */
    private final EPassportMobileLoginFragment epassportMobileLoginFragment;

    private MobileLoginViewClickListener(EPassportMobileLoginFragment epassportMobileLoginFragment) {
        this.epassportMobileLoginFragment = epassportMobileLoginFragment;
    }

    public static View.OnClickListener create(EPassportMobileLoginFragment epassportMobileLoginFragment) {
        return new MobileLoginViewClickListener(epassportMobileLoginFragment);
    }

    @Override
    public void onClick(View v) {
        this.epassportMobileLoginFragment.onInterCodeClicked(v);
    }
}
