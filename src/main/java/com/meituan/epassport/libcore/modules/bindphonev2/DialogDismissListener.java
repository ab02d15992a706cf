/*
 * Shared stateless click listener that just dismisses the TipsDialog it is given; the fragment
 * uses it as the confirm button of its SMS error dialog.
 */
package com.meituan.epassport.libcore.modules.bindphonev2;

import android.app.Dialog;

import com.meituan.epassport.widgets.v2.TipsDialog;

final class DialogDismissListener implements TipsDialog.OnDialogClickListener {
    private static final DialogDismissListener INSTANCE = new DialogDismissListener();

    private DialogDismissListener() {

    }

    public static TipsDialog.OnDialogClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(TipsDialog tipsDialog) {
        ((Dialog) tipsDialog).dismiss();
    }
}
