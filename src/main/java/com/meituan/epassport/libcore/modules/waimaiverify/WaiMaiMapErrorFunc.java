/*
 * Pairs a request parameter map with WaiMaiVerifyPresenter.handleMobileError as an RxJava Func1.
 * An error step can then map each Throwable to the presenter's result for those parameters; the
 * raw Map is stored as given.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import java.util.Map;

import rx.functions.Func1;

final class WaiMaiMapErrorFunc implements Func1 {

    private final WaiMaiVerifyPresenter presenter;

    private final Map params;

    private WaiMaiMapErrorFunc(WaiMaiVerifyPresenter presenter, Map params) {
        this.presenter = presenter;
        this.params = params;
    }

    public static Func1 create(WaiMaiVerifyPresenter presenter, Map params) {
        return new WaiMaiMapErrorFunc(presenter, params);
    }

    @Override
    public Object call(Object throwable) {
        return presenter.handleMobileError(params, (Throwable) throwable);
    }
}
