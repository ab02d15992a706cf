/*
 * Binds a BindPhonePresenter to one request map in an RxJava Func1. Each call casts the value to
 * Throwable and returns whatever presenter.onSendSmsCodeError gives for that same stored map and
 * error.
 */
package com.meituan.epassport.libcore.modules.bindphone;

import java.util.Map;

import rx.functions.Func1;

final class PresenterMapErrorFunc implements Func1 {

    private final BindPhonePresenter presenter;

    private final Map params;

    private PresenterMapErrorFunc(BindPhonePresenter presenter, Map params) {
        this.presenter = presenter;
        this.params = params;
    }

    public static Func1 create(BindPhonePresenter presenter, Map params) {
        return new PresenterMapErrorFunc(presenter, params);
    }

    @Override
    public Object call(Object value) {
        return this.presenter.onSendSmsCodeError(this.params, (Throwable) value);
    }
}
