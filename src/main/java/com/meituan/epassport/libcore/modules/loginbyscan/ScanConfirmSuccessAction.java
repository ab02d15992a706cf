/*
 * Routes each item of the confirm request to ScanConfirmLoginPresenter.onConfirmSuccess. A static
 * factory keeps the constructor private, and an item that is not a BizApiResponse fails the cast.
 */
package com.meituan.epassport.libcore.modules.loginbyscan;

import com.meituan.epassport.network.model.BizApiResponse;

import rx.functions.Action1;

final class ScanConfirmSuccessAction implements Action1 {
    private final ScanConfirmLoginPresenter presenter;

    private ScanConfirmSuccessAction(ScanConfirmLoginPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(ScanConfirmLoginPresenter presenter) {
        return new ScanConfirmSuccessAction(presenter);
    }

    @Override
    public void call(Object response) {
        this.presenter.onConfirmSuccess((BizApiResponse) response);
    }
}
