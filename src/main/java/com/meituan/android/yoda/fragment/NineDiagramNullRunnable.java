package com.meituan.android.yoda.fragment;

/**
 * Runnable that calls _lambda$null$108 on the fragment each time it runs.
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
        this.fragment._lambda$null$108();
    }
}
