/*
 * Runnable that calls retryAfterStop on the FaceDetectionLoginFragment given to create each time
 * it runs, with no data of its own.
 */
package com.meituan.android.yoda.fragment;

final class FaceDetectionLoginRunnable implements Runnable {
    private final FaceDetectionLoginFragment owner;

    private FaceDetectionLoginRunnable(FaceDetectionLoginFragment owner) {
        this.owner = owner;
    }

    public static Runnable create(FaceDetectionLoginFragment owner) {
        return new FaceDetectionLoginRunnable(owner);
    }

    @Override
    public void run() {
        this.owner.retryAfterStop();
    }
}
