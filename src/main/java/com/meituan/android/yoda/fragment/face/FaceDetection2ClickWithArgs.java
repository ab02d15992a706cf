/*
 * Click listener that captures a FaceDetectionSubFragment2$2, a message and an Error. On each
 * click it passes all three, plus the clicked view, to the static access$4800 of
 * FaceDetectionSubFragment2$2.
 */
package com.meituan.android.yoda.fragment.face;

import android.view.View;

final /* synthetic */ class FaceDetection2ClickWithArgs implements View.OnClickListener {
    private final FaceDetectionSubFragment2$2 callback;
    private final String message;
    private final com.meituan.android.yoda.retrofit.Error error;

    private FaceDetection2ClickWithArgs(FaceDetectionSubFragment2$2 callback, String message,
            com.meituan.android.yoda.retrofit.Error error) {
        this.callback = callback;
        this.message = message;
        this.error = error;
    }

    public static View.OnClickListener lambdaFactory$(FaceDetectionSubFragment2$2 callback, String message,
            com.meituan.android.yoda.retrofit.Error error) {
        return new FaceDetection2ClickWithArgs(callback, message, error);
    }

    @Override
    public void onClick(View view) {
        // The argument order is callback, message, error, view, which is the factory's order with
        // the clicked view appended.
        FaceDetectionSubFragment2$2.access$4800(this.callback, this.message, this.error, view);
    }
}
