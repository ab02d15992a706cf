/*
 * Click listener that passes every click, with the clicked view, to onConfirmClick on the
 * FaceDetectionSubFragment2$1 captured by lambdaFactory$, which is the only way to build one.
 */
package com.meituan.android.yoda.fragment.face;

import android.view.View;

final /* synthetic */ class FaceDetection1ClickD implements View.OnClickListener {
    private final FaceDetectionSubFragment2$1 callback;

    private FaceDetection1ClickD(FaceDetectionSubFragment2$1 callback) {
        this.callback = callback;
    }

    public static View.OnClickListener lambdaFactory$(FaceDetectionSubFragment2$1 callback) {
        return new FaceDetection1ClickD(callback);
    }

    @Override
    public void onClick(View view) {
        this.callback.onConfirmClick(view);
    }
}
