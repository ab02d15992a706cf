/*
 * Holds the login parameter map so that a captcha code and token, passed in that order and cast to
 * String, can be turned into a retried login through retryWithCaptcha.
 */
package com.meituan.epassport.modules;

import java.util.Map;

import rx.functions.Func2;

final class CaptchaLoginFunc implements Func2 {

    private final Map params;

    private CaptchaLoginFunc(final Map params) {
        this.params = params;
    }

    public static Func2 create(final Map parameters) {
        return new CaptchaLoginFunc(parameters);
    }

    @Override
    public Object call(final Object captchaCode, final Object captchaToken) {
        return AccountErrorHandling.retryWithCaptcha(params, (String) captchaCode, (String) captchaToken);
    }
}
