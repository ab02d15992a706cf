/*
 * Filter predicate in the doMobileLogin chain. It passes each BizApiResponse to
 * checkMobileResponse, and the Boolean that comes back decides whether the response reaches
 * MobileLoginSuccessAction.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import com.meituan.epassport.network.model.BizApiResponse;

import rx.functions.Func1;

final class ResponseCheckFunc implements Func1 {

    private final WaiMaiVerifyPresenter presenter;

    private ResponseCheckFunc(WaiMaiVerifyPresenter presenter) {
        this.presenter = presenter;
    }

    public static Func1 create(WaiMaiVerifyPresenter presenter) {
        return new ResponseCheckFunc(presenter);
    }

    @Override
    public Object call(Object obj) {
        return this.presenter.checkMobileResponse((BizApiResponse) obj);
    }
}
