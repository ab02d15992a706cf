package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Click listener that forwards each click and its view to onNextClick.
 */
final class PwdClickListener implements View.OnClickListener {
    private final PwdFragment fragment;

    private PwdClickListener(PwdFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(PwdFragment fragment) {
        return new PwdClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.onNextClick(view);
    }
}
