/*
 * A singleton Func1 that returns its argument cast to an Observable. This lets flatMap flatten a
 * stream whose items are already observables, as RxUtils.zipWithToken does.
 */
package com.meituan.passport.utils;

import rx.functions.Func1;

final class IdentityObservableFunc<R> implements Func1 {

    private static final IdentityObservableFunc instance = new IdentityObservableFunc();

    private IdentityObservableFunc() {
    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public rx.Observable<R> call(Object o) {
        return (rx.Observable<R>) o;
    }
}
