/*
 * Stateless FuncN that hands its whole argument array to the static
 * AccountLoginFragment._lambda$initEvent$141 and returns that result; getInstance always returns
 * the one shared instance.
 */
package com.meituan.epassport.modules.login.view;

import rx.functions.FuncN;

final class CombineLoginInfoFunction implements FuncN {
    private static final CombineLoginInfoFunction INSTANCE = new CombineLoginInfoFunction();

    private CombineLoginInfoFunction() {
    }

    public static FuncN getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object[] args) {
        return AccountLoginFragment._lambda$initEvent$141(args);
    }
}
