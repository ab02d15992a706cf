package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Click listener that forwards every click, with the clicked view, to the owner's onFaqClick.
 */
final class FaceDetectionLoginClickListener implements View.OnClickListener {
    private final FaceDetectionLoginFragment$4 owner;

    private FaceDetectionLoginClickListener(FaceDetectionLoginFragment$4 owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(FaceDetectionLoginFragment$4 owner) {
        return new FaceDetectionLoginClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        this.owner.onFaqClick(view);
    }
}
