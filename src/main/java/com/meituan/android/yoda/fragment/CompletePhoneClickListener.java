/*
 * Forwards each click to the phone fragment's onNextClick and passes along the clicked view
 * unchanged.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class CompletePhoneClickListener implements View.OnClickListener {
    private final CompletePhoneFragment fragment;

    private CompletePhoneClickListener(CompletePhoneFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Each call builds a new listener that keeps the given fragment for its whole life.
     */
    public static View.OnClickListener create(CompletePhoneFragment fragment) {
        return new CompletePhoneClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onNextClick(view);
    }
}
