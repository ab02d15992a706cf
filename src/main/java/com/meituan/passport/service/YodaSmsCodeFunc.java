package com.meituan.passport.service;

import rx.functions.Func2;

final class YodaSmsCodeFunc implements Func2 {
    private final YodaSmsCodeService service;

    private YodaSmsCodeFunc(YodaSmsCodeService service){
        this.service=service;
    }

    public static Func2 create(YodaSmsCodeService service){
        return new YodaSmsCodeFunc(service);
    }

    @Override
    public Object call(Object fingerprint, Object uuid) {
        // Both zipped values must be Strings, passed as fingerprint and uuid.
        return service.bindMobileLoginCodeRequest((String)fingerprint,(String)uuid);
    }
}
