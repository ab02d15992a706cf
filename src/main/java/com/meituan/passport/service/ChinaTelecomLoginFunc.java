package com.meituan.passport.service;

import rx.functions.Func2;

final class ChinaTelecomLoginFunc implements Func2{
    private final ChinaTelecomLoginService service;

    private ChinaTelecomLoginFunc(ChinaTelecomLoginService service){
        this.service=service;
    }

    public static Func2 create(ChinaTelecomLoginService service){
        return new ChinaTelecomLoginFunc(service);
    }

    @Override
    public Object call(Object fingerprint, Object uuid) {
        // The zipped pair is passed as fingerprint and uuid in that order; both must be
        // Strings.
        return service.loginWithNumberRequest((String)fingerprint,(String)uuid);
    }
}
