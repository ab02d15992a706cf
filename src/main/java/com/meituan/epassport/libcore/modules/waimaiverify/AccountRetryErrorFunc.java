/*
 * Second onErrorResumeNext stage of doAccountLogin. It keeps the request map and turns an error
 * into the Observable from handleAccountRetryError, which hides loading first.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import java.util.Map;

import rx.functions.Func1;

final class AccountRetryErrorFunc implements Func1 {

    private final WaiMaiVerifyPresenter presenter;
    private final Map params;

    private AccountRetryErrorFunc(WaiMaiVerifyPresenter presenter, Map map) {
        this.presenter = presenter;
        this.params = map;
    }

    public static Func1 create(WaiMaiVerifyPresenter presenter, Map map) {
        return new AccountRetryErrorFunc(presenter, map);
    }

    @Override
    public Object call(Object obj) {
        return this.presenter.handleAccountRetryError(this.params, (Throwable) obj);
    }
}
