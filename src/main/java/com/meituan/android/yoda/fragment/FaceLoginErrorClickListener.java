package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Click listener that keeps the message and error given at creation. On click it passes them with
 * the clicked view to onErrorExitClick.
 */
final class FaceLoginErrorClickListener implements View.OnClickListener {

    private final FaceDetectionLoginFragment fragment;
    private final String message;
    private final com.meituan.android.yoda.retrofit.Error error;

    private FaceLoginErrorClickListener(final FaceDetectionLoginFragment fragment, final String message, final com.meituan.android.yoda.retrofit.Error error) {
        this.fragment = fragment;
        this.message = message;
        this.error = error;
    }

    public static View.OnClickListener create(final FaceDetectionLoginFragment fragment, final String message, final com.meituan.android.yoda.retrofit.Error error) {
        return new FaceLoginErrorClickListener(fragment, message, error);
    }

    @Override
    public void onClick(final View v) {
        fragment.onErrorExitClick(message, error, v);
    }
}
