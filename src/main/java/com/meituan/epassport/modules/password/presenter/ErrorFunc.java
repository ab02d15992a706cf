/*
 * Wraps a FindPasswordPresenter as an RxJava Func1 that turns an error, cast to Throwable, into
 * whatever the presenter's static recoverError returns for it.
 */
package com.meituan.epassport.modules.password.presenter;

import rx.functions.Func1;

final class ErrorFunc implements Func1 {

    private final FindPasswordPresenter presenter;

    private ErrorFunc(FindPasswordPresenter presenter) {
        this.presenter = presenter;
    }

    public static Func1 create(FindPasswordPresenter presenter) {
        return new ErrorFunc(presenter);
    }

    @Override
    public Object call(Object e) {
        return FindPasswordPresenter.recoverError(this.presenter, (Throwable)e);
    }
}
