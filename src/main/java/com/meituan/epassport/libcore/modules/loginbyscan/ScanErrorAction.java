/*
 * Sends each Rx error of the scan request to ScanLoginPresenter.onScanError, which hides loading
 * and passes the error to the view.
 */
package com.meituan.epassport.libcore.modules.loginbyscan;

import rx.functions.Action1;

final class ScanErrorAction implements Action1 {
    private final ScanLoginPresenter presenter;

    private ScanErrorAction(ScanLoginPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(ScanLoginPresenter presenter) {
        return new ScanErrorAction(presenter);
    }

    @Override
    public void call(Object error) {
        this.presenter.onScanError((Throwable) error);
    }
}
