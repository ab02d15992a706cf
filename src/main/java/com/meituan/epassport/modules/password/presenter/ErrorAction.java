/*
 * Wraps a FindPasswordPresenter as an RxJava Action1, so an error callback passes each emitted
 * value, cast to Throwable, to the presenter's static handleError.
 */
package com.meituan.epassport.modules.password.presenter;

import rx.functions.Action1;

final class ErrorAction implements Action1 {

    private final FindPasswordPresenter presenter;

    private ErrorAction(FindPasswordPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(FindPasswordPresenter presenter) {
        return new ErrorAction(presenter);
    }

    @Override
    public void call(Object t) {
        FindPasswordPresenter.handleError(this.presenter, (Throwable)t);
    }
}
