/*
 * Adapts a TipsDialog.OnDialogClickListener to View.OnClickListener. It holds the dialog and
 * listener given to create, and on each click it forwards them, with the clicked view, to the
 * dialog's package-private invokeListener.
 */
package com.meituan.epassport.widgets.v2;

import android.view.View;

final class TipsDialogClickListener implements View.OnClickListener {
    
    private final TipsDialog dialog;
    private final TipsDialog.OnDialogClickListener listener;

    private TipsDialogClickListener(TipsDialog dialog, TipsDialog.OnDialogClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    public static View.OnClickListener create(TipsDialog dialog, TipsDialog.OnDialogClickListener listener) {
        return new TipsDialogClickListener(dialog, listener);
    }

    @Override
    public void onClick(View v) {
        dialog.invokeListener(listener, v);
    }
}
