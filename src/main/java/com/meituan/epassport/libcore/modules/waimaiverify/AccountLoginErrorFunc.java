/*
 * Func1 used with onErrorResumeNext in doAccountLogin. It keeps the request map from when the
 * chain was built, and on error it returns the presenter's replacement Observable from
 * handleAccountError.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import java.util.Map;

import rx.functions.Func1;

final class AccountLoginErrorFunc implements Func1 {

    private final WaiMaiVerifyPresenter presenter;
    private final Map params;

    private AccountLoginErrorFunc(WaiMaiVerifyPresenter presenter, Map map) {
        this.presenter = presenter;
        this.params = map;
    }

    public static Func1 create(WaiMaiVerifyPresenter presenter, Map map) {
        return new AccountLoginErrorFunc(presenter, map);
    }

    @Override
    public Object call(Object obj) {
        // The map passed on is the captured request map, not anything taken from the error.
        return this.presenter.handleAccountError(this.params, (Throwable) obj);
    }
}
