/*
 * Runnable that calls resumeDetection on the FaceDetectionSubFragment2$2 passed to lambdaFactory$.
 * It keeps no state of its own, so each run makes the same call again.
 */
package com.meituan.android.yoda.fragment.face;

final /* synthetic */ class FaceDetection2RunnableA implements Runnable {
    private final FaceDetectionSubFragment2$2 callback;

    private FaceDetection2RunnableA(FaceDetectionSubFragment2$2 callback) {
        this.callback = callback;
    }

    public static Runnable lambdaFactory$(FaceDetectionSubFragment2$2 callback) {
        return new FaceDetection2RunnableA(callback);
    }

    @Override
    public void run() {
        this.callback.resumeDetection();
    }
}
