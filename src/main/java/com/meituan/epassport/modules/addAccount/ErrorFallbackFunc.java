/*
 * Adapts AddAccountPresenter.handleLoginError for onErrorResumeNext: an error becomes either an
 * empty sequence, after SMS verification starts, or the same error again.
 */
package com.meituan.epassport.modules.addAccount;

import rx.functions.Func1;

final class ErrorFallbackFunc implements Func1 {

    private final AddAccountPresenter presenter;

    private ErrorFallbackFunc(final AddAccountPresenter presenter) {
        this.presenter = presenter;
    }

    public static Func1 create(final AddAccountPresenter presenter) {
        return new ErrorFallbackFunc(presenter);
    }

    @Override
    public Object call(final Object throwable) {
        return presenter.handleLoginError((Throwable) throwable);
    }
}
