/*
 * Works like the mobile error adapter but feeds the account path. This RxJava Func1 holds a
 * parameter map, passes it with each Throwable to WaiMaiVerifyPresenter.handleAccountError, and
 * returns the presenter's value.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import java.util.Map;

import rx.functions.Func1;

final class WaiMaiMapErrorStaticFunc implements Func1 {

    private final WaiMaiVerifyPresenter presenter;

    private final Map params;

    private WaiMaiMapErrorStaticFunc(WaiMaiVerifyPresenter presenter, Map params) {
        this.presenter = presenter;
        this.params = params;
    }

    public static Func1 create(WaiMaiVerifyPresenter presenter, Map params) {
        return new WaiMaiMapErrorStaticFunc(presenter, params);
    }

    @Override
    public Object call(Object throwable) {
        return presenter.handleAccountError(params, (Throwable) throwable);
    }
}
