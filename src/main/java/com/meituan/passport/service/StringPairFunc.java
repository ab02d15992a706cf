/*
 * Adapts AccountLoginService to zipWithToken: each pair it delivers is cast to String and passed
 * as fingerprint and uuid to loginV7Simple.
 */
package com.meituan.passport.service;

import rx.functions.Func2;

final class StringPairFunc implements Func2{
    private final AccountLoginService service;

    private StringPairFunc(AccountLoginService service){
        this.service=service;
    }

    public static Func2 create(AccountLoginService service){
        return new StringPairFunc(service);
    }

    @Override
    public Object call(Object fingerprint, Object uuid) {
        return service.loginV7Simple((String)fingerprint,(String)uuid);
    }
}
