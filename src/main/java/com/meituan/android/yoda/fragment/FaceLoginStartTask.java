/*
 * Holds one FaceDetectionLoginFragment, fixed at creation, and exposes it only as the Runnable
 * returned by create, so callers can post or queue it; each run repeats the call.
 */
package com.meituan.android.yoda.fragment;

/**
 * Runnable that calls retryAfterStop on the held FaceDetectionLoginFragment when run.
 */
final class FaceLoginStartTask implements Runnable {

    private final FaceDetectionLoginFragment fragment;

    private FaceLoginStartTask(final FaceDetectionLoginFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(final FaceDetectionLoginFragment fragment) {
        return new FaceLoginStartTask(fragment);
    }

    @Override
    public void run() {
        fragment.retryAfterStop();
    }
}
