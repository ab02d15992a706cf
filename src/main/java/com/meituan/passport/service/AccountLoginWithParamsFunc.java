/*
 * Adapts LoginRequestService.requestWithParams to Func2 for RxUtils.zipWithToken. Two strings
 * fixed at creation are passed first, then the two strings supplied at call time. Example:
 * create(s, "a", "b").call("x", "y") invokes s.requestWithParams("a", "b", "x", "y").
 */
package com.meituan.passport.service;

import rx.functions.Func2;

final class AccountLoginWithParamsFunc implements Func2<String, String, rx.Observable> {

    private final LoginRequestService service;
    private final String firstArg;
    private final String secondArg;

    private AccountLoginWithParamsFunc(final LoginRequestService service,
                                       final String firstArg,
                                       final String secondArg) {
        this.service = service;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    public static Func2 create(final LoginRequestService service,
                               final String firstArg,
                               final String secondArg) {
        return new AccountLoginWithParamsFunc(service, firstArg, secondArg);
    }

    @Override
    public rx.Observable call(final String t1, final String t2) {
        return service.requestWithParams(firstArg, secondArg, t1, t2);
    }
}
