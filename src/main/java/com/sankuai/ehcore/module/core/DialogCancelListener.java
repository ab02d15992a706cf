/*
 * Relays cancellation of the loading dialog to EHPageBase.onDialogCancel, which releases the page.
 * Instances come only from the static create factory because the constructor is private.
 */
package com.sankuai.ehcore.module.core;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener{

    private final EHPageBase page;

    private DialogCancelListener(EHPageBase page){
        this.page = page;
    }

    public static DialogInterface.OnCancelListener create(EHPageBase page){
        DialogCancelListener listener = new DialogCancelListener(page);
        return listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        page.onDialogCancel(dialog);
    }
}
