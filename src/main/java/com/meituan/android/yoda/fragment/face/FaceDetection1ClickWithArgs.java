/*
 * Click listener that fixes a message and an Error when it is created. On each click it passes
 * them, with the clicked view, to onErrorDialogClick on the captured FaceDetectionSubFragment2$1.
 */
package com.meituan.android.yoda.fragment.face;

import android.view.View;

final /* synthetic */ class FaceDetection1ClickWithArgs implements View.OnClickListener {
    private final FaceDetectionSubFragment2$1 callback;
    private final String message;
    private final com.meituan.android.yoda.retrofit.Error error;

    private FaceDetection1ClickWithArgs(FaceDetectionSubFragment2$1 callback, String message,
            com.meituan.android.yoda.retrofit.Error error) {
        this.callback = callback;
        this.message = message;
        this.error = error;
    }

    public static View.OnClickListener lambdaFactory$(FaceDetectionSubFragment2$1 callback, String message,
            com.meituan.android.yoda.retrofit.Error error) {
        return new FaceDetection1ClickWithArgs(callback, message, error);
    }

    @Override
    public void onClick(View view) {
        // Every click sends the same message and error, because both are final and set once in the
        // constructor.
        this.callback.onErrorDialogClick(this.message, this.error, view);
    }
}
