/*
 * Wraps AddAccountPresenter.requestLogin as a Func2 that takes the custom tag and the custom data,
 * in that order, and returns the login request observable.
 */
package com.meituan.epassport.modules.addAccount;

import rx.functions.Func2;

final class LoginFunc implements Func2 {

    private final AddAccountPresenter presenter;

    private LoginFunc(final AddAccountPresenter presenter) {
        this.presenter = presenter;
    }

    public static Func2 create(final AddAccountPresenter presenter) {
        return new LoginFunc(presenter);
    }

    @Override
    public Object call(final Object customTag, final Object customData) {
        return presenter.requestLogin((String) customTag, (String) customData);
    }
}
