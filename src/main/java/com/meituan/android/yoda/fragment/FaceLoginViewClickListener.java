package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Click listener that forwards the clicked view to onRetryClick on the held
 * FaceDetectionLoginFragment$3.
 */
final class FaceLoginViewClickListener implements View.OnClickListener {

    private final FaceDetectionLoginFragment$3 fragment;

    private FaceLoginViewClickListener(final FaceDetectionLoginFragment$3 fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(final FaceDetectionLoginFragment$3 fragment) {
        return new FaceLoginViewClickListener(fragment);
    }

    @Override
    public void onClick(final View v) {
        fragment.onRetryClick(v);
    }
}
