/*
 * Hands each emitted BizApiResponse to WaiMaiVerifyPresenter.onAccountLoginSuccess as an RxJava
 * Action1. The item is cast before the call, and the presenter reference is fixed by create.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import com.meituan.epassport.network.model.BizApiResponse;

import rx.functions.Action1;

final class WaiMaiResponseAction implements Action1 {

    private final WaiMaiVerifyPresenter presenter;

    private WaiMaiResponseAction(WaiMaiVerifyPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(WaiMaiVerifyPresenter presenter) {
        return new WaiMaiResponseAction(presenter);
    }

    @Override
    public void call(Object response) {
        presenter.onAccountLoginSuccess((BizApiResponse) response);
    }
}
