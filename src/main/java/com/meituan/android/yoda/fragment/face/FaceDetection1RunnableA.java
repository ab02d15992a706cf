/*
 * Runnable that calls resumeDetection on the FaceDetectionSubFragment2$1 passed to lambdaFactory$.
 * It keeps no state of its own, so each run makes the same call again.
 */
package com.meituan.android.yoda.fragment.face;

final /* synthetic */ class FaceDetection1RunnableA implements Runnable {
    private final FaceDetectionSubFragment2$1 callback;

    private FaceDetection1RunnableA(FaceDetectionSubFragment2$1 callback) {
        this.callback = callback;
    }

    public static Runnable lambdaFactory$(FaceDetectionSubFragment2$1 callback) {
        return new FaceDetection1RunnableA(callback);
    }

    @Override
    public void run() {
        this.callback.resumeDetection();
    }
}
