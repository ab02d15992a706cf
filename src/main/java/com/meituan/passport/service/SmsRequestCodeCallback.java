/*
 * Success callback that forwards an SmsRequestCode to YodaSmsCodeService through its static
 * onSmsRequestCode, which starts SMS verification. The service's constructor wraps one of these in
 * yodaCallback.
 */
package com.meituan.passport.service;

import com.meituan.passport.converter.SuccessCallback;
import com.meituan.passport.pojo.response.SmsRequestCode;

final class SmsRequestCodeCallback implements SuccessCallback{
    private final YodaSmsCodeService service;

    private SmsRequestCodeCallback(YodaSmsCodeService service){
        this.service=service;
    }

    public static SuccessCallback create(YodaSmsCodeService service){
        return new SmsRequestCodeCallback(service);
    }

    @Override
    public void onSuccess(Object object){
        YodaSmsCodeService.onSmsRequestCode(service,(SmsRequestCode)object);
    }
}
