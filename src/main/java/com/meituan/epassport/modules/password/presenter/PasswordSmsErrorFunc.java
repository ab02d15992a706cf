/*
 * Wraps recoverSendError as the Func1 for onErrorResumeNext, turning a failed SMS send into a
 * replacement Observable.
 */
package com.meituan.epassport.modules.password.presenter;

import rx.functions.Func1;

final class PasswordSmsErrorFunc implements Func1 {
    private final PasswordSmsPresenter presenter;
    private PasswordSmsErrorFunc(PasswordSmsPresenter presenter) {
        this.presenter = presenter;
    }

    public static Func1 of(PasswordSmsPresenter presenter) {
        return new PasswordSmsErrorFunc(presenter);
    }

    @Override
    public Object call(Object o) {
        // An empty result ends the stream quietly; an error result reaches the onError handler.
        return presenter.recoverSendError((Throwable) o);
    }
}
