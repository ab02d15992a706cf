/*
 * Turns a lock dialog button click into a call on UserLockDialogFragment.onLoginClick. The
 * phone-call listener rides along, so the fragment can pass the click on after its own step.
 */
package com.meituan.passport.dialogs;

import android.content.DialogInterface;

/**
 * The click of the invalid-token dialog's sign-in button: the user is signed out, then the dialog goes on.
 */
final class LoginListenerFactory implements DialogInterface.OnClickListener {
    private final UserLockDialogFragment fragment;
    /**
     * Supplied through create and handed to the fragment unchanged on every click.
     */
    private final DialogInterface.OnClickListener phoneCallListener;

    private LoginListenerFactory(UserLockDialogFragment fragment, DialogInterface.OnClickListener phoneCallListener) {
        this.fragment = fragment;
        this.phoneCallListener = phoneCallListener;
    }

    public static DialogInterface.OnClickListener create(UserLockDialogFragment fragment,
                                                         DialogInterface.OnClickListener phoneCallListener) {
        return new LoginListenerFactory(fragment, phoneCallListener);
    }

    /**
     * The dialog and button index are passed as received, so the fragment sees the click exactly
     * as the button gave it.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.onLoginClick(phoneCallListener, dialog, which);
    }
}
