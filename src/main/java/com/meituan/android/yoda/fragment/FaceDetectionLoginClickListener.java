package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Click listener that forwards every click, with the clicked view, to the owner's onFaqViewClick.
 */
final class FaceDetectionLoginClickListener implements View.OnClickListener {
    private final FaceDetectionLoginFragment owner;

    private FaceDetectionLoginClickListener(FaceDetectionLoginFragment owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(FaceDetectionLoginFragment owner) {
        return new FaceDetectionLoginClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        this.owner.onFaqViewClick(view);
    }
}
