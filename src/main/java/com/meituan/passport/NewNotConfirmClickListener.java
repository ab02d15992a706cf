/*
 * Forwards a click to the fragment's newNotConfirm method with the clicked view; instances come
 * only from create, and each keeps one fragment.
 */
package com.meituan.passport;

import android.view.View;

final class NewNotConfirmClickListener implements View.OnClickListener {
    private final IdentityVerificationFragment fragment;

    private NewNotConfirmClickListener(IdentityVerificationFragment identityVerificationFragment) {
        this.fragment = identityVerificationFragment;
    }

    public static View.OnClickListener create(IdentityVerificationFragment identityVerificationFragment) {
        return new NewNotConfirmClickListener(identityVerificationFragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.newNotConfirm(view);
    }
}
