package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Click listener that forwards the clicked view to onFaqViewClick on the held
 * FaceDetectionLoginFragment.
 */
final class FaceLoginClickListener implements View.OnClickListener {

    private final FaceDetectionLoginFragment fragment;

    private FaceLoginClickListener(final FaceDetectionLoginFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(final FaceDetectionLoginFragment fragment) {
        return new FaceLoginClickListener(fragment);
    }

    @Override
    public void onClick(final View v) {
        fragment.onFaqViewClick(v);
    }
}
