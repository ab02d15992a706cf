/*
 * Dismiss listener holding two strings that are fixed at creation. When the dialog it is attached
 * to is dismissed, it passes both strings and that dialog to onResponseDismiss on the fragment.
 */
package com.meituan.android.yoda.fragment;

import android.content.DialogInterface;

final class NineDiagramDismissListener implements DialogInterface.OnDismissListener {
    private final NineDiagramDialogFragment fragment;
    private final String firstText;
    private final String secondText;

    private NineDiagramDismissListener(NineDiagramDialogFragment fragment, String firstText, String secondText) {
        this.fragment = fragment;
        this.firstText = firstText;
        this.secondText = secondText;
    }

    public static DialogInterface.OnDismissListener create(NineDiagramDialogFragment fragment, String firstText, String secondText) {
        return new NineDiagramDismissListener(fragment, firstText, secondText);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // The strings go in the order given to create, first then second, ahead of the dialog.
        this.fragment.onResponseDismiss(this.firstText, this.secondText, dialogInterface);
    }
}
