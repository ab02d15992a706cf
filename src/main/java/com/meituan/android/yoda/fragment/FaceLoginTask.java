/*
 * Captures the fragment at creation and exposes it only as the Runnable returned by create, so the
 * call can be posted or queued; each run makes the call again.
 */
package com.meituan.android.yoda.fragment;

/**
 * Runnable that calls startPreviewAndTimer on the held FaceDetectionLoginFragment when run.
 */
final class FaceLoginTask implements Runnable {

    private final FaceDetectionLoginFragment fragment;

    private FaceLoginTask(final FaceDetectionLoginFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(final FaceDetectionLoginFragment fragment) {
        return new FaceLoginTask(fragment);
    }

    @Override
    public void run() {
        fragment.startPreviewAndTimer();
    }
}
