package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Click listener that passes the clicked view to the fragment's onStartClick. It holds no other
 * state.
 */
final class FaceDetectionClickListener implements View.OnClickListener {

    private final FaceDetectionFragment fragment;

    private FaceDetectionClickListener(final FaceDetectionFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(final FaceDetectionFragment fragment) {
        return new FaceDetectionClickListener(fragment);
    }

    @Override
    public void onClick(final View v) {
        fragment.onStartClick(v);
    }

}
