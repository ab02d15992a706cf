/*
 * One of several single-call runnables on NineDiagramDialogFragment. It holds just the fragment
 * and carries no data, so every run makes the same call on the same fragment.
 */
package com.meituan.android.yoda.fragment;

/**
 * Runnable that calls enableTouchAfterResponse on the fragment each time it runs.
 */
final class NineDiagramYodaResponseRunnable implements Runnable {
    private final NineDiagramDialogFragment fragment;

    private NineDiagramYodaResponseRunnable(NineDiagramDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(NineDiagramDialogFragment fragment) {
        return new NineDiagramYodaResponseRunnable(fragment);
    }

    @Override
    public void run() {
        this.fragment.enableTouchAfterResponse();
    }
}
