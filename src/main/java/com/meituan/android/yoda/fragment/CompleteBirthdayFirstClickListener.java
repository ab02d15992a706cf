package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Targets clearBirthdayInput, while the second listener targets onVerifyClicked. Attaching them to the
 * wrong views swaps their behaviours.
 */
final class CompleteBirthdayFirstClickListener implements View.OnClickListener {
    private final CompleteBirthdayFragment fragment;

    private CompleteBirthdayFirstClickListener(CompleteBirthdayFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(CompleteBirthdayFragment fragment) {
        return new CompleteBirthdayFirstClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.clearBirthdayInput(view);
    }
}
