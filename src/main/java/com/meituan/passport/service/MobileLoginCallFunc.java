package com.meituan.passport.service;

import rx.functions.Func2;

/**
 * Turns the token pair from zipWithToken into mobileLogin arguments: the first string is sent as
 * fingerprint, the second as uuid.
 */
final class MobileLoginCallFunc implements Func2 {
    private final SmsVerifyLoginService service;
    private final boolean keepSession;

    private MobileLoginCallFunc(SmsVerifyLoginService service, boolean keepSession) {
        this.service = service;
        this.keepSession = keepSession;
    }

    public static Func2 of(SmsVerifyLoginService service, boolean keepSession) {
        return new MobileLoginCallFunc(service, keepSession);
    }

    @Override
    public Object call(Object fingerprint, Object uuid) {
        return service.mobileLogin(keepSession, (String) fingerprint, (String) uuid);
    }
}
