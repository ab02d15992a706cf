package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Click listener that forwards the clicked view to onFaqClick on the held
 * FaceDetectionLoginFragment$3.
 */
final class FaceLoginClickListener implements View.OnClickListener {

    private final FaceDetectionLoginFragment$3 fragment;

    private FaceLoginClickListener(final FaceDetectionLoginFragment$3 fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(final FaceDetectionLoginFragment$3 fragment) {
        return new FaceLoginClickListener(fragment);
    }

    @Override
    public void onClick(final View v) {
        fragment.onFaqClick(v);
    }
}
