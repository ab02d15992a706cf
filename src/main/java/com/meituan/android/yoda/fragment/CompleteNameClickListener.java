/*
 * Forwards each click to the name fragment's onNextClicked and passes along the clicked view
 * unchanged.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class CompleteNameClickListener implements View.OnClickListener {
    private final CompleteNameFragment fragment;

    private CompleteNameClickListener(CompleteNameFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Each call builds a new listener that keeps the given fragment for its whole life.
     */
    public static View.OnClickListener create(CompleteNameFragment fragment) {
        return new CompleteNameClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onNextClicked(view);
    }
}
