/*
 * Forwards a view click to WarningDialog.onCancelClick. The private constructor leaves create as
 * the only way to build it.
 */
package com.meituan.passport.dialogs;

import android.view.View;

/**
 * The click of the warning dialog's cancel button.
 */
final class WarningCancelListenerFactory implements View.OnClickListener {
    private final WarningDialog dialog;

    private WarningCancelListenerFactory(WarningDialog dialog) {
        this.dialog = dialog;
    }

    public static View.OnClickListener create(WarningDialog dialog) {
        return new WarningCancelListenerFactory(dialog);
    }

    /**
     * The clicked view is passed on as is.
     */
    @Override
    public void onClick(View v) {
        dialog.onCancelClick(v);
    }
}
