/*
 * Routes the SMS-apply reply into MobileLoginService.applySmsCode, which stores the code and
 * action on the request and then starts verification.
 */
package com.meituan.passport.service;

import com.meituan.passport.converter.SuccessCallback;
import com.meituan.passport.pojo.response.SmsRequestCode;

final class SmsCodeCallback implements SuccessCallback {
    private final MobileLoginService service;

    private SmsCodeCallback(MobileLoginService service) {
        this.service = service;
    }

    public static SuccessCallback of(MobileLoginService service) {
        return new SmsCodeCallback(service);
    }

    @Override
    public void onSuccess(Object result) {
        // The cast requires an SmsRequestCode; a null reply passes the cast and makes applySmsCode
        // return early.
        service.applySmsCode((SmsRequestCode)result);
    }
}
