/*
 * Forwards a view click to WarningDialog.onContinueClick. The private constructor leaves create as
 * the only way to build it.
 */
package com.meituan.passport.dialogs;

import android.view.View;

/**
 * The click of the warning dialog's continue button.
 */
final class WarningContinueListenerFactory implements View.OnClickListener {
    private final WarningDialog dialog;

    private WarningContinueListenerFactory(WarningDialog dialog) {
        this.dialog = dialog;
    }

    public static View.OnClickListener create(WarningDialog dialog) {
        return new WarningContinueListenerFactory(dialog);
    }

    /**
     * The clicked view is passed on as is.
     */
    @Override
    public void onClick(View v) {
        dialog.onContinueClick(v);
    }
}
