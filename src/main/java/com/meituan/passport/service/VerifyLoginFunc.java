package com.meituan.passport.service;

import rx.functions.Func2;

final class VerifyLoginFunc implements Func2{
    private final VerifyLoginService service;

    private VerifyLoginFunc(VerifyLoginService service){
        this.service=service;
    }

    public static Func2 create(VerifyLoginService service){
        return new VerifyLoginFunc(service);
    }

    @Override
    public Object call(Object fingerprint, Object uuid) {
        // Both zipped values must be Strings, passed as fingerprint and uuid.
        return service.verifyLoginRequest((String)fingerprint,(String)uuid);
    }
}
