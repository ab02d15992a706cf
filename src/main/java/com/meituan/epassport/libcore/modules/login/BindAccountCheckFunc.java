/*
 * Adapts the presenter's weak-password check to an Rx Func1 used as the first of two filters in
 * the account-bind chain. A false result drops the response.
 */
package com.meituan.epassport.libcore.modules.login;

import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;

import rx.functions.Func1;

final class BindAccountCheckFunc implements Func1 {
    private final LoginPresenterImpl presenter;

    private BindAccountCheckFunc(LoginPresenterImpl presenter) {
        this.presenter = presenter;
    }

    public static Func1 create(LoginPresenterImpl presenter) {
        return new BindAccountCheckFunc(presenter);
    }

    @Override
    public Object call(Object user) {
        // Func1 is raw here, so the item is cast before it is forwarded.
        return presenter.checkBindAccountResponse((BizApiResponse<User>) user);
    }
}
