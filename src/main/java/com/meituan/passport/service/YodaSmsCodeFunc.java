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
    public Object call(Object o, Object o2) {
        // Both zipped values must be Strings, passed as token and traceId.
        return service.bindMobileLoginCodeRequest((String)o,(String)o2);
    }
}
