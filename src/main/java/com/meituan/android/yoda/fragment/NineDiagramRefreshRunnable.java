/*
 * Runnable that calls refreshImage on the NineDiagramDialogFragment given to create each time it
 * runs, carrying no data of its own.
 */
package com.meituan.android.yoda.fragment;

final class NineDiagramRefreshRunnable implements Runnable {
    private final NineDiagramDialogFragment fragment;

    private NineDiagramRefreshRunnable(NineDiagramDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(NineDiagramDialogFragment fragment) {
        return new NineDiagramRefreshRunnable(fragment);
    }

    @Override
    public void run() {
        this.fragment.refreshImage();
    }
}
