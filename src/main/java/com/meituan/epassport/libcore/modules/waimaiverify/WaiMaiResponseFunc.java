/*
 * Maps each BizApiResponse through WaiMaiVerifyPresenter.checkMobileResponse as an RxJava Func1
 * and returns whatever the presenter produces. An item that is not a BizApiResponse fails at the
 * cast.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import com.meituan.epassport.network.model.BizApiResponse;

import rx.functions.Func1;

final class WaiMaiResponseFunc implements Func1 {

    private final WaiMaiVerifyPresenter presenter;

    private WaiMaiResponseFunc(WaiMaiVerifyPresenter presenter) {
        this.presenter = presenter;
    }

    public static Func1 create(WaiMaiVerifyPresenter presenter) {
        return new WaiMaiResponseFunc(presenter);
    }

    @Override
    public Object call(Object response) {
        return presenter.checkMobileResponse((BizApiResponse) response);
    }
}
