/*
 * Click listener for the forget-password view; it keeps the owning BottomDialog and passes each
 * click and its view to onForgetPasswordClick, which resolves the activity from that view.
 */
package com.meituan.epassport.widgets;

import android.view.View;

final class ForgetPasswordClickListener implements View.OnClickListener {
    private final BottomDialog dialog;

    private ForgetPasswordClickListener(BottomDialog dialog) {
        this.dialog = dialog;
    }

    public static View.OnClickListener create(BottomDialog dialog) {
        return new ForgetPasswordClickListener(dialog);
    }

    @Override
    public void onClick(View view) {
        dialog.onForgetPasswordClick(view);
    }
}
