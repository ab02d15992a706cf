package com.meituan.passport.dialogs;

import android.view.View;

/**
 * The click of the phone-bound dialog's choice that the phone's account is the user's own.
 */
final class BindAlreadyRegisteredListenerFactory implements View.OnClickListener {
    private final UserPhoneBindedErrorFragment fragment;

    private BindAlreadyRegisteredListenerFactory(UserPhoneBindedErrorFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(UserPhoneBindedErrorFragment fragment) {
        return new BindAlreadyRegisteredListenerFactory(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onAlreadyRegisteredClick(v);
    }
}
