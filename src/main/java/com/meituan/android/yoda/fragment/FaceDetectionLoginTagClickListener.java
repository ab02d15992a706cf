package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Click listener holding a tag that is fixed at creation. Each click passes that tag and the
 * clicked view to onCancelClick.
 */
final class FaceDetectionLoginTagClickListener implements View.OnClickListener {
    private final FaceDetectionLoginFragment owner;
    private final String tag;

    private FaceDetectionLoginTagClickListener(FaceDetectionLoginFragment owner, String tag) {
        this.owner = owner;
        this.tag = tag;
    }

    public static View.OnClickListener create(FaceDetectionLoginFragment owner, String tag) {
        return new FaceDetectionLoginTagClickListener(owner, tag);
    }

    @Override
    public void onClick(View view) {
        this.owner.onCancelClick(this.tag, view);
    }
}
