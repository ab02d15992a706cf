/*
 * Runnable that holds a FaceDetectionSubFragment2$2, two strings and a FaceData array. On run it
 * passes all four, in constructor order, to the static access$4900 of FaceDetectionSubFragment2$2.
 */
package com.meituan.android.yoda.fragment.face;

import com.meituan.android.yoda.model.FaceData;

final /* synthetic */ class FaceDetection2RunnableWithArgs implements Runnable {
    private final FaceDetectionSubFragment2$2 callback;
    private final String first;
    private final String second;
    private final FaceData[] faceData;

    private FaceDetection2RunnableWithArgs(FaceDetectionSubFragment2$2 callback, String first, String second,
            FaceData[] faceData) {
        this.callback = callback;
        this.first = first;
        this.second = second;
        this.faceData = faceData;
    }

    public static Runnable lambdaFactory$(FaceDetectionSubFragment2$2 callback, String first, String second,
            FaceData[] faceData) {
        return new FaceDetection2RunnableWithArgs(callback, first, second, faceData);
    }

    @Override
    public void run() {
        // first and second are both String, so swapping them at the factory call would still
        // compile.
        FaceDetectionSubFragment2$2.access$4900(this.callback, this.first, this.second, this.faceData);
    }
}
