/*
 * Acts as the filter predicate in the add-account chain: each login response goes to
 * AddAccountPresenter.persistUser, and the Boolean result keeps the response only when the user
 * was saved.
 */
package com.meituan.epassport.modules.addAccount;

import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;

import rx.functions.Func1;

final class PersistUserFunc implements Func1 {

    private final AddAccountPresenter presenter;

    private PersistUserFunc(final AddAccountPresenter presenter) {
        this.presenter = presenter;
    }

    public static Func1 create(final AddAccountPresenter presenter) {
        return new PersistUserFunc(presenter);
    }

    @Override
    public Object call(final Object response) {
        return presenter.persistUser((BizApiResponse<User>) response);
    }
}
