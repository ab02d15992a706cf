package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Click listener holding a tag that is fixed at creation. Each click passes that tag and the
 * clicked view to access$4800.
 */
final class FaceDetectionLoginTagClickListener implements View.OnClickListener {
    private final FaceDetectionLoginFragment$4 owner;
    private final String tag;

    private FaceDetectionLoginTagClickListener(FaceDetectionLoginFragment$4 owner, String tag) {
        this.owner = owner;
        this.tag = tag;
    }

    public static View.OnClickListener create(FaceDetectionLoginFragment$4 owner, String tag) {
        return new FaceDetectionLoginTagClickListener(owner, tag);
    }

    @Override
    public void onClick(View view) {
        FaceDetectionLoginFragment$4.access$4800(this.owner, this.tag, view);
    }
}
