/*
 * Forwards a click to the fragment's notConfirm method with the clicked view; create is the only
 * way to build one, since the constructor is private.
 */
package com.meituan.passport;

import android.view.View;

final class NotConfirmClickListener implements View.OnClickListener {
    private final IdentityVerificationFragment fragment;

    private NotConfirmClickListener(IdentityVerificationFragment identityVerificationFragment) {
        this.fragment = identityVerificationFragment;
    }

    public static View.OnClickListener create(IdentityVerificationFragment identityVerificationFragment) {
        return new NotConfirmClickListener(identityVerificationFragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.notConfirm(view);
    }
}
