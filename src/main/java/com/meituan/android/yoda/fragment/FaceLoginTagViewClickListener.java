package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Click listener that passes its fixed tag and the clicked view to
 * FaceDetectionLoginFragment$3.access$5200, not to onCancelClick.
 */
final class FaceLoginTagViewClickListener implements View.OnClickListener {

    private final FaceDetectionLoginFragment$3 fragment;
    private final String tag;

    private FaceLoginTagViewClickListener(final FaceDetectionLoginFragment$3 fragment, final String tag) {
        this.fragment = fragment;
        this.tag = tag;
    }

    public static View.OnClickListener create(final FaceDetectionLoginFragment$3 fragment, final String tag) {
        return new FaceLoginTagViewClickListener(fragment, tag);
    }

    @Override
    public void onClick(final View v) {
        FaceDetectionLoginFragment$3.access$5200(fragment, tag, v);
    }
}
