/*
 * Binds an SmsVerifier and a request parameter map into an RxJava two-string function, the form
 * passed to RxUtils.zipWithToken.
 */
package com.meituan.passport.yoda;

import com.meituan.passport.yoda.YodaVerifier.SmsVerifier;

import java.util.Map;

import rx.functions.Func2;

final class SmsVerifyCallFunc implements Func2<String, String, rx.Observable> {
    private final SmsVerifier verifier;
    private final Map params;

    private SmsVerifyCallFunc(SmsVerifier verifier, Map map) {
        this.verifier = verifier;
        this.params = map;
    }

    public static Func2<String, String, rx.Observable> create(SmsVerifier verifier, Map map) {
        return new SmsVerifyCallFunc(verifier, map);
    }

    @Override
    public rx.Observable call(String activityId, String token) {
        // The captured map, already holding the entered code, is sent with both strings to
        // verifyRequest.
        return verifier.verifyRequest(params, activityId, token);
    }
}
