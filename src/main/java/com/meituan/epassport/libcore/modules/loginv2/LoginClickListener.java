/*
 * A View click listener that passes the clicked view unchanged to the login fragment's
 * onRegisterWarningClick, with no state of its own.
 */
package com.meituan.epassport.libcore.modules.loginv2;

import android.view.View;

final class LoginClickListener implements View.OnClickListener {
    private final EPassportLoginFragmentV2 fragment;

    private LoginClickListener(EPassportLoginFragmentV2 fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(EPassportLoginFragmentV2 fragment) {
        return new LoginClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onRegisterWarningClick(view);
    }
}
