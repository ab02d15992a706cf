package com.meituan.android.yoda.fragment;

/**
 * Runnable that calls retryAfterStop on the held FaceDetectionLoginFragment$3 when run.
 */
final class FaceLoginStartTask implements Runnable {

    private final FaceDetectionLoginFragment$3 fragment;

    private FaceLoginStartTask(final FaceDetectionLoginFragment$3 fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(final FaceDetectionLoginFragment$3 fragment) {
        return new FaceLoginStartTask(fragment);
    }

    @Override
    public void run() {
        fragment.retryAfterStop();
    }
}
