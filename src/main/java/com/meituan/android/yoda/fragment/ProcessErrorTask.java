package com.meituan.android.yoda.fragment;

/**
 * Runnable that holds a message and an error and, when run, hands both to the fragment's
 * notifyError, so the handling can be deferred.
 */
final class ProcessErrorTask implements Runnable {

    private final BaseFragment fragment;
    private final String message;
    private final com.meituan.android.yoda.retrofit.Error error;

    private ProcessErrorTask(
            final BaseFragment fragment,
            final String message,
            final com.meituan.android.yoda.retrofit.Error error) {
        this.fragment = fragment;
        this.message = message;
        this.error = error;
    }

    public static Runnable create(final BaseFragment fragment, final String message, final com.meituan.android.yoda.retrofit.Error error) {
        return new ProcessErrorTask(fragment, message, error);
    }

    @Override
    public void run() {
        fragment.notifyError(message, error);
    }
}
