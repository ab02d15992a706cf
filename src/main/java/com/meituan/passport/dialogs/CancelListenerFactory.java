package com.meituan.passport.dialogs;

import android.content.DialogInterface;

/**
 * The click of the lock dialog's cancel button: the unlock is given up with the dialog's message.
 */
final class CancelListenerFactory implements DialogInterface.OnClickListener {
    private final UserLockDialogFragment fragment;
    private final int code;
    private final String message;

    private CancelListenerFactory(UserLockDialogFragment fragment, int code, String message) {
        this.fragment = fragment;
        this.code = code;
        this.message = message;
    }

    public static DialogInterface.OnClickListener create(UserLockDialogFragment fragment, int code, String message) {
        return new CancelListenerFactory(fragment, code, message);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.onNegativeClick(code, message, dialog, which);
    }
}
