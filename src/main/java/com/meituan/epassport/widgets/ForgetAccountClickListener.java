/*
 * Click listener for the forget-account view; it keeps the owning BottomDialog and passes each
 * click and its view to onForgetAccountClick, which resolves the activity from that view.
 */
package com.meituan.epassport.widgets;

import android.view.View;

final class ForgetAccountClickListener implements View.OnClickListener {
    private final BottomDialog dialog;
    private ForgetAccountClickListener(BottomDialog dialog) {
        this.dialog = dialog;
    }

    public static View.OnClickListener create(BottomDialog dialog) {
        return new ForgetAccountClickListener(dialog);
    }

    @Override
    public void onClick(View view) {
        dialog.onForgetAccountClick(view);
    }
}
