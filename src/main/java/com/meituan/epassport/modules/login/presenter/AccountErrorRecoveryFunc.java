/*
 * Adapts AccountLoginPresenter.recoverFromError to the Func1 used by the second onErrorResumeNext
 * in getObservable, so an error left after handleLoginError can become the SMS verification screen
 * or stay an error.
 */
package com.meituan.epassport.modules.login.presenter;

import rx.functions.Func1;

final class AccountErrorRecoveryFunc implements Func1 {
    private final AccountLoginPresenter presenter;

    private AccountErrorRecoveryFunc(AccountLoginPresenter presenter) {
        this.presenter = presenter;
    }

    public static Func1 create(AccountLoginPresenter presenter) {
        return new AccountErrorRecoveryFunc(presenter);
    }

    @Override
    public Object call(Object object) {
        return presenter.recoverFromError((Throwable) object);
    }
}
