/*
 * Adapts an SmsVerifier to ExceptionHandler, so the dialog and retry handlers in its error chain
 * report failures to that verifier.
 */
package com.meituan.passport.yoda;

import com.meituan.passport.converter.ExceptionHandler;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.yoda.YodaVerifier.SmsVerifier;

final class SmsFailureAdapter implements ExceptionHandler {
    private final SmsVerifier verifier;

    private SmsFailureAdapter(SmsVerifier verifier) {
        this.verifier = verifier;
    }

    public static ExceptionHandler create(SmsVerifier verifier) {
        return new SmsFailureAdapter(verifier);
    }

    @Override
    public boolean failed(ApiException ex, boolean forRecover) {
        // Returns whatever handleFailure decides, passing forRecover through.
        return verifier.handleFailure(ex, forRecover);
    }
}
