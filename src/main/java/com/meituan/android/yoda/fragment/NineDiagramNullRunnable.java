package com.meituan.android.yoda.fragment;

/**
 * Runnable that calls resetTouchView on the fragment each time it runs.
 */
final class NineDiagramNullRunnable implements Runnable {
    private final NineDiagramDialogFragment fragment;

    private NineDiagramNullRunnable(NineDiagramDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(NineDiagramDialogFragment fragment) {
        return new NineDiagramNullRunnable(fragment);
    }

    @Override
    public void run() {
        this.fragment.resetTouchView();
    }
}
