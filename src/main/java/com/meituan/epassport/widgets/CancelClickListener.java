/*
 * Click listener for the dialog's cancel view; it holds the BottomDialog it was made for and
 * forwards each click to onCancelClick, which only dismisses.
 */
package com.meituan.epassport.widgets;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    private final BottomDialog dialog;
    private CancelClickListener(BottomDialog dialog) {
        this.dialog = dialog;
    }
    public static View.OnClickListener create(BottomDialog dialog) {
        return new CancelClickListener(dialog);
    }

    @Override
    public void onClick(View view) {
        dialog.onCancelClick(view);
    }
}
