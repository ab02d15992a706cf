package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Click listener that forwards the clicked view to the fragment's onFaqViewClick. It holds
 * nothing else.
 */
final class FaceDetectionResumeClickListener implements View.OnClickListener {

    private final FaceDetectionLoginFragment fragment;

    private FaceDetectionResumeClickListener(final FaceDetectionLoginFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(final FaceDetectionLoginFragment fragment) {
        return new FaceDetectionResumeClickListener(fragment);
    }

    @Override
    public void onClick(final View v) {
        fragment.onFaqViewClick(v);
    }

}
