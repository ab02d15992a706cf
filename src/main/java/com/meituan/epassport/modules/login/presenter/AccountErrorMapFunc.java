/*
 * Adapts AccountLoginPresenter.handleLoginError to the RxJava Func1 used by the first
 * onErrorResumeNext in getObservable; call casts its argument to Throwable, so any other input
 * throws ClassCastException.
 */
package com.meituan.epassport.modules.login.presenter;

import rx.functions.Func1;

final class AccountErrorMapFunc implements Func1 {
    private final AccountLoginPresenter presenter;

    private AccountErrorMapFunc(AccountLoginPresenter presenter) {
        this.presenter = presenter;
    }

    public static Func1 create(AccountLoginPresenter presenter) {
        return new AccountErrorMapFunc(presenter);
    }

    @Override
    public Object call(Object object) {
        return presenter.handleLoginError((Throwable) object);
    }
}
