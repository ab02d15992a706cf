package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Targets onVerifyClicked, distinct from the first listener's clearBirthdayInput. Each must stay on
 * its own view.
 */
final class CompleteBirthdaySecondClickListener implements View.OnClickListener {
    private final CompleteBirthdayFragment fragment;

    private CompleteBirthdaySecondClickListener(CompleteBirthdayFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(CompleteBirthdayFragment fragment) {
        return new CompleteBirthdaySecondClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onVerifyClicked(view);
    }
}
