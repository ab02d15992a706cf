/*
 * Wraps PasswordSmsPresenter.handleError as an Action1 used as the SMS request's onError handler.
 */
package com.meituan.epassport.modules.password.presenter;

import rx.functions.Action1;

final class PasswordSmsErrorAction implements Action1 {
    private final PasswordSmsPresenter presenter;

    private PasswordSmsErrorAction(PasswordSmsPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 of(PasswordSmsPresenter presenter) {
        return new PasswordSmsErrorAction(presenter);
    }

    @Override
    public void call(Object o) {
        // The cast holds because RxJava passes only Throwables to an onError handler.
        presenter.handleError((Throwable) o);
    }
}
