package com.meituan.epassport.modules.password.presenter;

import rx.functions.Func1;

/**
 * Routes a send failure to recoverSendError, which opens a Yoda check when one is needed and
 * otherwise passes the error on.
 */
final class SendSmsErrorFunc implements Func1 {
    private final SmsCodePresenter presenter;
    private SendSmsErrorFunc(SmsCodePresenter presenter) {
        this.presenter = presenter;
    }

    public static Func1 of(SmsCodePresenter presenter) {
        return new SendSmsErrorFunc(presenter);
    }

    @Override
    public Object call(Object o) {
        return presenter.recoverSendError((Throwable) o);
    }
}
