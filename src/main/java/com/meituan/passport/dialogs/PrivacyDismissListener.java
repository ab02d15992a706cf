/*
 * Hands the dialog's dismissal to onDialogDismissed of the PrivicyPolicyDialog given to create.
 */
package com.meituan.passport.dialogs;

import android.content.DialogInterface;

/**
 * Forwards dismissal of the dialog to {@link PrivicyPolicyDialog}.
 */
final class PrivacyDismissListener implements DialogInterface.OnDismissListener {
    private final PrivicyPolicyDialog dialog;

    private PrivacyDismissListener(PrivicyPolicyDialog dialog) {
        this.dialog = dialog;
    }

    public static DialogInterface.OnDismissListener create(PrivicyPolicyDialog dialog) {
        return new PrivacyDismissListener(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog1) {
        // The parameter is the dismissed DialogInterface; its different name keeps the field
        // pointing at the owning PrivicyPolicyDialog.
        dialog.onDialogDismissed(dialog1);
    }
}
