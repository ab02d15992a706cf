/*
 * Forwards check-state changes of a CompoundButton, both the button and its new state, to the
 * account login fragment's onPasswordVisibilityChanged.
 */
package com.meituan.epassport.libcore.modules.loginv2;

import android.widget.CompoundButton;

final class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    private final EPassportAccountLoginFragmentV2 fragment;

    private PasswordVisibilityListener(EPassportAccountLoginFragmentV2 fragment) {
        this.fragment = fragment;
    }

    public static CompoundButton.OnCheckedChangeListener create(EPassportAccountLoginFragmentV2 fragment) {
        return new PasswordVisibilityListener(fragment);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        fragment.onPasswordVisibilityChanged(compoundButton, checked);
    }
}
