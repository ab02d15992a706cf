package com.meituan.passport.dialogs;

import android.view.View;

/**
 * The click of the phone-bound dialog's choice that the user binds another phone.
 */
final class BindAnotherPhoneListenerFactory implements View.OnClickListener {
    private final UserPhoneBindedErrorFragment fragment;

    private BindAnotherPhoneListenerFactory(UserPhoneBindedErrorFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(UserPhoneBindedErrorFragment fragment) {
        return new BindAnotherPhoneListenerFactory(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onAnotherPhoneClick(v);
    }
}
