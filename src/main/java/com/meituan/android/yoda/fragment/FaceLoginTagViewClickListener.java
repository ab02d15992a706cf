/*
 * Both fields are final and set once in the private constructor, so a listener always reports the
 * tag it was created with; a different tag needs a new instance from create, which hides the
 * concrete type.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Click listener that passes its fixed tag and the clicked view to
 * FaceDetectionLoginFragment.onCancelClick.
 */
final class FaceLoginTagViewClickListener implements View.OnClickListener {

    private final FaceDetectionLoginFragment fragment;
    private final String tag;

    private FaceLoginTagViewClickListener(final FaceDetectionLoginFragment fragment, final String tag) {
        this.fragment = fragment;
        this.tag = tag;
    }

    public static View.OnClickListener create(final FaceDetectionLoginFragment fragment, final String tag) {
        return new FaceLoginTagViewClickListener(fragment, tag);
    }

    @Override
    public void onClick(final View v) {
        fragment.onCancelClick(tag, v);
    }
}
