/*
 * Click listener that passes every click, with the clicked view, to onChooseOtherTypeClick on the
 * FaceDetectionSubFragment2$2 captured by lambdaFactory$, which is the only way to build one.
 */
package com.meituan.android.yoda.fragment.face;

import android.view.View;

final /* synthetic */ class FaceDetection2ClickC implements View.OnClickListener {
    private final FaceDetectionSubFragment2$2 callback;

    private FaceDetection2ClickC(FaceDetectionSubFragment2$2 callback) {
        this.callback = callback;
    }

    public static View.OnClickListener lambdaFactory$(FaceDetectionSubFragment2$2 callback) {
        return new FaceDetection2ClickC(callback);
    }

    @Override
    public void onClick(View view) {
        this.callback.onChooseOtherTypeClick(view);
    }
}
