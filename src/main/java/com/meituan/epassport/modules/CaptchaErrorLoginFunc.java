/*
 * Holds the login parameters, the original error and the ErrorInfo, so ErrorHandler can start a
 * captcha retry with only a code and a token; call casts both to String and hands everything to
 * retryWithCaptchaAndCallback.
 */
package com.meituan.epassport.modules;

import com.meituan.epassport.network.errorhanding.ErrorInfo;

import java.util.Map;

import rx.functions.Func2;

final class CaptchaErrorLoginFunc implements Func2 {

    private final Map params;
    private final Throwable error;
    private final ErrorInfo callback;

    private CaptchaErrorLoginFunc(final Map params, final Throwable error, final ErrorInfo errorInfo) {
        this.params = params;
        this.error = error;
        this.callback = errorInfo;
    }

    public static Func2 create(final Map parameters, final Throwable error, final ErrorInfo errorInfo) {
        return new CaptchaErrorLoginFunc(parameters, error, errorInfo);
    }

    @Override
    public Object call(final Object captchaCode, final Object captchaToken) {
        // Arguments arrive in the order code, then token, and both must be Strings, or the casts
        // fail.
        return AccountErrorHandling.retryWithCaptchaAndCallback(params, error, callback, (String) captchaCode, (String) captchaToken);
    }
}
