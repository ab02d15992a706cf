/*
 * Passes each RxJava error to ChangePasswordPresenter.handleError, casting the received object to
 * Throwable first.
 */
package com.meituan.epassport.component;

final class ErrorAction implements rx.functions.Action1 {
    private final ChangePasswordPresenter presenter;

    private ErrorAction(ChangePasswordPresenter presenter){
        this.presenter=presenter;
    }

    public static rx.functions.Action1 of(ChangePasswordPresenter presenter){
        return new ErrorAction(presenter);
    }

    @Override
    public void call(Object o) {
        presenter.handleError((Throwable) o);
    }
}
