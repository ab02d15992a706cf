package com.meituan.android.yoda.fragment;

import android.view.View;

import com.meituan.android.yoda.retrofit.Error;

/**
 * Click listener holding a message and an Error, both captured at creation. Every click passes
 * both of them, plus the clicked view, to the owner's onErrorExitClick.
 */
final class FaceDetectionLoginErrorClickListener implements View.OnClickListener {
    private final FaceDetectionLoginFragment owner;
    private final String message;
    private final Error error;

    private FaceDetectionLoginErrorClickListener(FaceDetectionLoginFragment owner, String message, Error error) {
        this.owner = owner;
        this.message = message;
        this.error = error;
    }

    public static View.OnClickListener create(FaceDetectionLoginFragment owner, String message, Error error) {
        return new FaceDetectionLoginErrorClickListener(owner, message, error);
    }

    @Override
    public void onClick(View view) {
        this.owner.onErrorExitClick(this.message, this.error, view);
    }
}
