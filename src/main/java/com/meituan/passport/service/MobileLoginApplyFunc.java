/*
 * Holds the arguments that MobileLoginService.doRequest computes up front, so that when
 * zipWithToken supplies the token pair the SMS-apply request can be sent through
 * requestMobileLogin.
 */
package com.meituan.passport.service;

import rx.functions.Func2;

/**
 * Carries the encrypted phone and two mode values. cookieMode and verifyMode are passed back in
 * that order.
 */
final class MobileLoginApplyFunc implements Func2 {
    private final MobileLoginService service;
    private final String phone;
    private final int cookieMode;
    private final int verifyMode;

    private MobileLoginApplyFunc(MobileLoginService service, String phone, int cookieMode,
                                 int verifyMode) {
        this.service = service;
        this.phone = phone;
        this.cookieMode = cookieMode;
        this.verifyMode = verifyMode;
    }

    public static Func2 of(MobileLoginService service, String phone, int cookieMode, int verifyMode) {
        return new MobileLoginApplyFunc(service, phone, cookieMode, verifyMode);
    }

    @Override
    public Object call(Object fingerprint, Object uuid) {
        // The zipped values are cast to String, so any other type throws ClassCastException; the
        // captured values come first, in the order requestMobileLogin expects.
        return service.requestMobileLogin(phone, cookieMode, verifyMode, (String) fingerprint, (String) uuid);
    }
}
