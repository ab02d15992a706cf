/*
 * Filter predicate of the doAccountLogin chain. Each BizApiResponse goes to
 * validateAccountResponse, and the Boolean it gets from handleWeakPassword decides whether the
 * response moves on down the chain.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import com.meituan.epassport.network.model.BizApiResponse;

import rx.functions.Func1;

final class ResponseValidateFunc implements Func1 {

    private final WaiMaiVerifyPresenter presenter;

    private ResponseValidateFunc(WaiMaiVerifyPresenter presenter) {
        this.presenter = presenter;
    }

    public static Func1 create(WaiMaiVerifyPresenter presenter) {
        return new ResponseValidateFunc(presenter);
    }

    @Override
    public Object call(Object obj) {
        return this.presenter.validateAccountResponse((BizApiResponse) obj);
    }
}
