/*
 * Action0 that SmsCodePresenter.requestSendSms runs from doOnSubscribe, calling showProgress with
 * a flag fixed at creation.
 */
package com.meituan.epassport.modules.password.presenter;

import rx.functions.Action0;

final class RequestSendSmsAction implements Action0 {
    private final SmsCodePresenter presenter;
    /**
     * requestSmsCode passes true; the resend after a Yoda check passes false and so hides
     * progress.
     */
    private final boolean showProgress;

    private RequestSendSmsAction(SmsCodePresenter presenter, boolean showProgress) {
        this.presenter = presenter;
        this.showProgress = showProgress;
    }

    public static Action0 of(SmsCodePresenter presenter, boolean showProgress) {
        return new RequestSendSmsAction(presenter, showProgress);
    }

    @Override
    public void call() {
        presenter.showProgress(showProgress);
    }
}
