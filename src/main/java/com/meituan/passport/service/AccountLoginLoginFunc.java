/*
 * Adapts a LoginRequestService to Func2 so RxUtils.zipWithToken can call it. Both strings go
 * unchanged and in order to service.request, and its Observable is returned as is.
 */
package com.meituan.passport.service;

import rx.functions.Func2;

final class AccountLoginLoginFunc implements Func2<String, String, rx.Observable> {

    private final LoginRequestService service;

    private AccountLoginLoginFunc(final LoginRequestService service) {
        this.service = service;
    }

    public static Func2 create(final LoginRequestService service) {
        return new AccountLoginLoginFunc(service);
    }

    @Override
    public rx.Observable call(final String t1, final String t2) {
        return service.request(t1, t2);
    }
}
