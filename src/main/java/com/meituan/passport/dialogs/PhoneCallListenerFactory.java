package com.meituan.passport.dialogs;

import android.content.DialogInterface;

/**
 * The click of the lock dialog's button that goes on (unlock, call, sign in) for the dialog's code.
 */
final class PhoneCallListenerFactory implements DialogInterface.OnClickListener {
    private final UserLockDialogFragment fragment;
    private final int code;

    private PhoneCallListenerFactory(UserLockDialogFragment fragment, int code) {
        this.fragment = fragment;
        this.code = code;
    }

    public static DialogInterface.OnClickListener create(UserLockDialogFragment fragment, int code) {
        return new PhoneCallListenerFactory(fragment, code);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.onPositiveClick(code, dialog, which);
    }
}
