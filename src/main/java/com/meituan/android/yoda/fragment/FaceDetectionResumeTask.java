package com.meituan.android.yoda.fragment;

/**
 * Runnable that calls the fragment's addFaqButton when run. It carries no arguments.
 */
final class FaceDetectionResumeTask implements Runnable {

    private final FaceDetectionLoginFragment fragment;

    private FaceDetectionResumeTask(final FaceDetectionLoginFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(final FaceDetectionLoginFragment fragment) {
        return new FaceDetectionResumeTask(fragment);
    }

    @Override
    public void run() {
        fragment.addFaqButton();
    }

}
