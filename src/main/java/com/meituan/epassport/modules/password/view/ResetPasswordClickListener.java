/*
 * Keeps a ResetPasswordFragment reference as its only state and adds no checks of its own.
 * Instances are built only through the static create method.
 */
package com.meituan.epassport.modules.password.view;

import android.view.View;

/**
 * Sends a reset button tap to fragment.onCommitClick, with the clicked view.
 */
final class ResetPasswordClickListener implements View.OnClickListener {
    private final ResetPasswordFragment fragment;

    private ResetPasswordClickListener(ResetPasswordFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(ResetPasswordFragment fragment) {
        return new ResetPasswordClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onCommitClick(v);
    }
}
