/*
 * Maps each BizApiResponse through WaiMaiVerifyPresenter.checkAccountResponse as an RxJava Func1
 * and returns the presenter's value unchanged. The item must be a BizApiResponse or the cast
 * fails.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import com.meituan.epassport.network.model.BizApiResponse;

import rx.functions.Func1;

final class WaiMaiResponseMapFunc implements Func1 {

    private final WaiMaiVerifyPresenter presenter;

    private WaiMaiResponseMapFunc(WaiMaiVerifyPresenter presenter) {
        this.presenter = presenter;
    }

    public static Func1 create(WaiMaiVerifyPresenter presenter) {
        return new WaiMaiResponseMapFunc(presenter);
    }

    @Override
    public Object call(Object response) {
        return presenter.checkAccountResponse((BizApiResponse) response);
    }
}
