/*
 * Shows the presenter's retry toast when run; persistUser posts it to the main looper after a user
 * save on the io thread fails.
 */
package com.meituan.epassport.modules.addAccount;

final class ToastRetryRunnable implements Runnable {

    private final AddAccountPresenter presenter;

    private ToastRetryRunnable(final AddAccountPresenter presenter) {
        this.presenter = presenter;
    }

    public static Runnable create(final AddAccountPresenter presenter) {
        return new ToastRetryRunnable(presenter);
    }

    @Override
    public void run() {
        presenter.showRetryMessage();
    }
}
