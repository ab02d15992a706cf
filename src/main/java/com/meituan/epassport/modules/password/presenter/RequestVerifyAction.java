/*
 * Action0 that calls AccountPresenter.showLoading each time it runs; it holds only the presenter
 * and no flag.
 */
package com.meituan.epassport.modules.password.presenter;

import rx.functions.Action0;

final class RequestVerifyAction implements Action0 {
    private final AccountPresenter presenter;

    private RequestVerifyAction(AccountPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action0 of(AccountPresenter presenter) {
        return new RequestVerifyAction(presenter);
    }

    @Override
    public void call() {
        presenter.showLoading();
    }
}
