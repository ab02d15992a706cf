/*
 * Hands the dialog's dismiss callback to onDialogDismissed, passing on the same DialogInterface
 * that was dismissed.
 */
package com.meituan.passport.dialogs;

import android.content.DialogInterface;

/**
 * Forwards dismissal of the dialog to {@link BottomDialogFragment}.
 */
final class BottomDismissListener implements DialogInterface.OnDismissListener {
    private final BottomDialogFragment fragment;

    private BottomDismissListener(BottomDialogFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * This is the only way to build one, because the constructor is private.
     */
    public static DialogInterface.OnDismissListener create(BottomDialogFragment fragment) {
        return new BottomDismissListener(fragment);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.onDialogDismissed(dialog);
    }
}
