/*
 * Adapts callLoginWithTokens to the Func2 that getObservable hands to ObservableUtil.appendParams;
 * call casts both arguments to String and passes them in order, as custom tag and then custom
 * data.
 */
package com.meituan.epassport.modules.login.presenter;

import rx.functions.Func2;

final class AccountLoginFunc implements Func2 {
    private final AccountLoginPresenter presenter;

    private AccountLoginFunc(AccountLoginPresenter presenter) {
        this.presenter = presenter;
    }

    public static Func2 create(AccountLoginPresenter presenter) {
        return new AccountLoginFunc(presenter);
    }

    @Override
    public Object call(Object object, Object object2) {
        return presenter.callLoginWithTokens((String) object, (String) object2);
    }
}
