/*
 * Adapts an InfoVerifier to the ExceptionHandler interface, so request error handlers can report
 * API failures back to that verifier.
 */
package com.meituan.passport.yoda;

import com.meituan.passport.converter.ExceptionHandler;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.yoda.YodaVerifier.InfoVerifier;

final class FailureCallbackAdapter implements ExceptionHandler {
    private final InfoVerifier verifier;

    private FailureCallbackAdapter(InfoVerifier verifier) {
        this.verifier = verifier;
    }

    public static ExceptionHandler create(InfoVerifier verifier) {
        return new FailureCallbackAdapter(verifier);
    }

    @Override
    public boolean failed(ApiException ex, boolean forRecover) {
        // The verifier's boolean answer is returned unchanged, and forRecover is passed through as
        // received.
        return verifier.handleFailure(ex, forRecover);
    }
}
