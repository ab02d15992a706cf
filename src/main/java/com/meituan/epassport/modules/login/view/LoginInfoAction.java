/*
 * Action1 that casts each item to AccountLoginInfo and passes it to _lambda$initEvent$143 on the
 * AccountLoginFragment given to create; nothing is returned.
 */
package com.meituan.epassport.modules.login.view;

import com.meituan.epassport.modules.login.model.AccountLoginInfo;

import rx.functions.Action1;

final class LoginInfoAction implements Action1 {
    private final AccountLoginFragment fragment;

    private LoginInfoAction(AccountLoginFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(AccountLoginFragment fragment) {
        return new LoginInfoAction(fragment);
    }

    /**
     * Items must be AccountLoginInfo or null; any other type fails the cast with
     * ClassCastException.
     */
    @Override
    public void call(Object accountLoginInfo) {
        fragment._lambda$initEvent$143((AccountLoginInfo) accountLoginInfo);
    }
}
