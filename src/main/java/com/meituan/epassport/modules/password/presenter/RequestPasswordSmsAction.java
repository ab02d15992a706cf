/*
 * Action0 that calls PasswordSmsPresenter.showProgress with a flag fixed at creation;
 * requestPasswordSms runs it from doOnSubscribe.
 */
package com.meituan.epassport.modules.password.presenter;

import rx.functions.Action0;

final class RequestPasswordSmsAction implements Action0 {
    private final PasswordSmsPresenter presenter;
    /**
     * True on the first send and false on the resend after a Yoda check, so the resend hides
     * progress instead of showing it.
     */
    private final boolean showProgress;

    private RequestPasswordSmsAction(PasswordSmsPresenter presenter, boolean showProgress) {
        this.presenter = presenter;
        this.showProgress = showProgress;
    }

    public static Action0 of(PasswordSmsPresenter presenter, boolean showProgress) {
        return new RequestPasswordSmsAction(presenter, showProgress);
    }

    @Override
    public void call() {
        presenter.showProgress(showProgress);
    }
}
