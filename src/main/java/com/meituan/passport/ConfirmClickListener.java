/*
 * Forwards a click to the fragment's confirm method with the clicked view; instances come only
 * from create, since the constructor is private, and keep one fragment for life.
 */
package com.meituan.passport;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
    private final IdentityVerificationFragment fragment;

    private ConfirmClickListener(IdentityVerificationFragment identityVerificationFragment) {
        this.fragment = identityVerificationFragment;
    }

    public static View.OnClickListener create(IdentityVerificationFragment identityVerificationFragment) {
        return new ConfirmClickListener(identityVerificationFragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.confirm(view);
    }
}
