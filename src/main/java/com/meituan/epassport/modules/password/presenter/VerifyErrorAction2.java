/*
 * Wraps SmsCodePresenter.handleVerifyError as the onError Action1 of the verify-code subscription,
 * so every verify failure hides progress and is reported.
 */
package com.meituan.epassport.modules.password.presenter;

import rx.functions.Action1;

final class VerifyErrorAction2 implements Action1 {
    private final SmsCodePresenter presenter;

    private VerifyErrorAction2(SmsCodePresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 of(SmsCodePresenter presenter) {
        return new VerifyErrorAction2(presenter);
    }

    @Override
    public void call(Object o) {
        presenter.handleVerifyError((Throwable) o);
    }
}
