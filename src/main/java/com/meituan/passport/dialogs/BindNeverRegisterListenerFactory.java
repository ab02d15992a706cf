package com.meituan.passport.dialogs;

import android.view.View;

/**
 * The click of the phone-bound dialog's choice that the user never signed up with the phone.
 */
final class BindNeverRegisterListenerFactory implements View.OnClickListener {
    private final UserPhoneBindedErrorFragment fragment;

    private BindNeverRegisterListenerFactory(UserPhoneBindedErrorFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(UserPhoneBindedErrorFragment fragment) {
        return new BindNeverRegisterListenerFactory(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onNeverRegisteredClick(v);
    }
}
