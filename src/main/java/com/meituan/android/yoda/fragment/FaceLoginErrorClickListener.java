package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Click listener that keeps the message and error given at creation. On click it passes them with
 * the clicked view to onErrorClick.
 */
final class FaceLoginErrorClickListener implements View.OnClickListener {

    private final FaceDetectionLoginFragment$3 fragment;
    private final String message;
    private final com.meituan.android.yoda.retrofit.Error error;

    private FaceLoginErrorClickListener(final FaceDetectionLoginFragment$3 fragment, final String message, final com.meituan.android.yoda.retrofit.Error error) {
        this.fragment = fragment;
        this.message = message;
        this.error = error;
    }

    public static View.OnClickListener create(final FaceDetectionLoginFragment$3 fragment, final String message, final com.meituan.android.yoda.retrofit.Error error) {
        return new FaceLoginErrorClickListener(fragment, message, error);
    }

    @Override
    public void onClick(final View v) {
        fragment.onErrorClick(message, error, v);
    }
}
