/*
 * Forwards a click, with the clicked view, to onViewClicked of the PrivicyPolicyDialog passed to
 * create; because the constructor is private, create is the only entry.
 */
package com.meituan.passport.dialogs;

import android.view.View;

final class PrivacyClickListener implements View.OnClickListener {
    private final PrivicyPolicyDialog dialog;

    private PrivacyClickListener(PrivicyPolicyDialog dialog) {
        this.dialog = dialog;
    }

    public static View.OnClickListener create(PrivicyPolicyDialog dialog) {
        return new PrivacyClickListener(dialog);
    }

    @Override
    public void onClick(View v) {
        dialog.onViewClicked(v);
    }
}
