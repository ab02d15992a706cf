/*
 * Wraps SmsCodePresenter.handleSendError as the onError Action1 of the send-SMS subscription,
 * reached when recoverSendError passes an error on.
 */
package com.meituan.epassport.modules.password.presenter;

import rx.functions.Action1;

final class SendSmsErrorAction implements Action1 {
    private final SmsCodePresenter presenter;
    private SendSmsErrorAction(SmsCodePresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 of(SmsCodePresenter presenter) {
        return new SendSmsErrorAction(presenter);
    }

    @Override
    public void call(Object o) {
        presenter.handleSendError((Throwable) o);
    }
}
