/*
 * Wraps checkResponse as the Func1 predicate of the filter at the end of getObservable; a false
 * result, such as for a weak password, drops the response before the subscriber sees it. The cast
 * assumes a BizApiResponse.
 */
package com.meituan.epassport.modules.login.presenter;

import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;

import rx.functions.Func1;

final class AccountResponseCheckFunc implements Func1 {
    private final AccountLoginPresenter presenter;

    private AccountResponseCheckFunc(AccountLoginPresenter presenter) {
        this.presenter = presenter;
    }

    public static Func1 create(AccountLoginPresenter presenter) {
        return new AccountResponseCheckFunc(presenter);
    }

    @Override
    public Object call(Object object) {
        return presenter.checkResponse((BizApiResponse<User>) object);
    }
}
