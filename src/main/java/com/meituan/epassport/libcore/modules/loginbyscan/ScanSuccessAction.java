/*
 * Forwards each emission of the scan request to ScanLoginPresenter.onScanSuccess, casting it to
 * BizApiResponse; an item of another type fails the cast.
 */
package com.meituan.epassport.libcore.modules.loginbyscan;

import com.meituan.epassport.network.model.BizApiResponse;

import rx.functions.Action1;

final class ScanSuccessAction implements Action1 {
    private final ScanLoginPresenter presenter;

    private ScanSuccessAction(ScanLoginPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(ScanLoginPresenter presenter) {
        return new ScanSuccessAction(presenter);
    }

    @Override
    public void call(Object response) {
        this.presenter.onScanSuccess((BizApiResponse) response);
    }
}
