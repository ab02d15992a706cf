/*
 * Runnable that, when run, asks the slider fragment to show a toast for the error it captured at
 * creation.
 */
package com.meituan.android.yoda.fragment;

final class SliderErrorNotifier implements Runnable {
    private final SliderDialogFragment fragment;
    /**
     * The error is fixed at construction, so each different error needs its own notifier.
     */
    private final com.meituan.android.yoda.retrofit.Error error;

    private SliderErrorNotifier(SliderDialogFragment fragment, com.meituan.android.yoda.retrofit.Error error) {
        this.fragment = fragment;
        this.error = error;
    }

    public static Runnable create(SliderDialogFragment fragment, com.meituan.android.yoda.retrofit.Error error) {
        return new SliderErrorNotifier(fragment, error);
    }

    @Override
    public void run() {
        fragment.showErrorToast(error);
    }
}
