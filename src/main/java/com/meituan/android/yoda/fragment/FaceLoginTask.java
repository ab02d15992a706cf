package com.meituan.android.yoda.fragment;

/**
 * Runnable that calls startPreviewAndTimer on the held FaceDetectionLoginFragment$3 when run.
 */
final class FaceLoginTask implements Runnable {

    private final FaceDetectionLoginFragment$3 fragment;

    private FaceLoginTask(final FaceDetectionLoginFragment$3 fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(final FaceDetectionLoginFragment$3 fragment) {
        return new FaceLoginTask(fragment);
    }

    @Override
    public void run() {
        fragment.startPreviewAndTimer();
    }
}
