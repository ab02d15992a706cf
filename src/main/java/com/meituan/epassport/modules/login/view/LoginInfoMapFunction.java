/*
 * Func1 that casts its input to AccountLoginInfo, calls _lambda$initEvent$142 on the bound
 * AccountLoginFragment, and returns that result unchanged.
 */
package com.meituan.epassport.modules.login.view;

import com.meituan.epassport.modules.login.model.AccountLoginInfo;

import rx.functions.Func1;

final class LoginInfoMapFunction implements Func1 {
    /**
     * Held for the function's whole lifetime, so every call reaches the same fragment instance.
     */
    private final AccountLoginFragment fragment;

    private LoginInfoMapFunction(AccountLoginFragment fragment) {
        this.fragment = fragment;
    }

    public static Func1 create(AccountLoginFragment fragment) {
        return new LoginInfoMapFunction(fragment);
    }

    @Override
    public Object call(Object accountLoginInfo) {
        return fragment._lambda$initEvent$142((AccountLoginInfo) accountLoginInfo);
    }
}
