/*
 * A shared Action1 singleton whose call discards its argument. RxUtils uses it as the error
 * callback, so subscriber errors are dropped.
 */
package com.meituan.passport.utils;

import rx.functions.Action1;

final class ErrorLogAction implements Action1 {

    private static final ErrorLogAction instance = new ErrorLogAction();

    private ErrorLogAction() {
    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object o) {
        //ignore
    }
}
