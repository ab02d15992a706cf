/*
 * Wraps AccountPresenter.onAccountError as an RxJava Action1 taking a Throwable.
 */
package com.meituan.epassport.modules.password.presenter;

import rx.functions.Action1;

final class PasswordVerifyErrorAction implements Action1 {
    private final AccountPresenter presenter;

    private PasswordVerifyErrorAction(AccountPresenter presenter) {
        this.presenter = presenter;
    }
    public static Action1 of(AccountPresenter presenter) {
        return new PasswordVerifyErrorAction(presenter);
    }

    @Override
    public void call(Object o) {
        // The Object is cast to Throwable, so any other value passed here throws
        // ClassCastException.
        presenter.onAccountError((Throwable) o);
    }
}
