/*
 * Forwards a toolbar click to the fragment's onToolBarClick with the clicked view; create is the
 * only way to build one, and it keeps its fragment.
 */
package com.meituan.passport;

import android.view.View;

final class ToolBarClickListener implements View.OnClickListener {
    private final IdentityVerificationFragment fragment;

    private ToolBarClickListener(IdentityVerificationFragment identityVerificationFragment) {
        this.fragment = identityVerificationFragment;
    }

    public static View.OnClickListener create(IdentityVerificationFragment identityVerificationFragment) {
        return new ToolBarClickListener(identityVerificationFragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.onToolBarClick(view);
    }
}
