package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Click listener that forwards the clicked view to onRetryClick on the held
 * FaceDetectionLoginFragment.
 */
final class FaceLoginViewClickListener implements View.OnClickListener {

    private final FaceDetectionLoginFragment fragment;

    private FaceLoginViewClickListener(final FaceDetectionLoginFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(final FaceDetectionLoginFragment fragment) {
        return new FaceLoginViewClickListener(fragment);
    }

    @Override
    public void onClick(final View v) {
        fragment.onRetryClick(v);
    }
}
