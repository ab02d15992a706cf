/*
 * A View click listener that passes the clicked view unchanged to the mobile login fragment's
 * onCaptchaClick, keeping no state beyond that fragment.
 */
package com.meituan.epassport.libcore.modules.loginv2;

import android.view.View;

final class MobileLoginClickListener implements View.OnClickListener {
    private final EPassportMobileLoginFragmentV2 fragment;

    private MobileLoginClickListener(EPassportMobileLoginFragmentV2 fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(EPassportMobileLoginFragmentV2 fragment) {
        return new MobileLoginClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onCaptchaClick(view);
    }
}
