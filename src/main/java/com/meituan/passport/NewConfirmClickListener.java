/*
 * Forwards a click to the fragment's newConfirm with the clicked view; create is the only way to
 * build one, since the constructor is private.
 */
package com.meituan.passport;

import android.view.View;

final class NewConfirmClickListener implements View.OnClickListener {
    private final IdentityVerificationFragment fragment;

    private NewConfirmClickListener(IdentityVerificationFragment identityVerificationFragment) {
        this.fragment = identityVerificationFragment;
    }

    public static View.OnClickListener create(IdentityVerificationFragment identityVerificationFragment) {
        return new NewConfirmClickListener(identityVerificationFragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.newConfirm(view);
    }
}
