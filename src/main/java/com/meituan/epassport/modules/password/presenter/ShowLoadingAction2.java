/*
 * Action0 run from doOnSubscribe of SmsCodePresenter.requestVerify; it always shows progress,
 * unlike RequestSendSmsAction, whose flag can hide it.
 */
package com.meituan.epassport.modules.password.presenter;

import rx.functions.Action0;

final class ShowLoadingAction2 implements Action0 {
    private final SmsCodePresenter presenter;

    private ShowLoadingAction2(SmsCodePresenter presenter) {
        this.presenter = presenter;
    }

    public static Action0 of(SmsCodePresenter presenter) {
        return new ShowLoadingAction2(presenter);
    }

    @Override
    public void call() {
        presenter.showLoading();
    }
}
