/*
 * When run, calls resetAfterError on the slider fragment it holds, and nothing else.
 */
package com.meituan.android.yoda.fragment;

final class SliderErrorTask implements Runnable {
    private final SliderDialogFragment fragment;

    private SliderErrorTask(SliderDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(SliderDialogFragment fragment) {
        return new SliderErrorTask(fragment);
    }

    @Override
    public void run() {
        fragment.resetAfterError();
    }
}
