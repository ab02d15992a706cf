/*
 * Adapts AddAccountPresenter.handleError for onErrorResumeNext, so the first login error goes into
 * the captcha retry handling of AccountErrorHandling.
 */
package com.meituan.epassport.modules.addAccount;

import rx.functions.Func1;

final class RetryOnErrorFunc implements Func1 {

    private final AddAccountPresenter presenter;

    private RetryOnErrorFunc(final AddAccountPresenter presenter) {
        this.presenter = presenter;
    }

    public static Func1 create(final AddAccountPresenter presenter) {
        return new RetryOnErrorFunc(presenter);
    }

    @Override
    public Object call(final Object throwable) {
        return presenter.handleError((Throwable) throwable);
    }
}
