/*
 * Wraps an InfoVerifier as an RxJava two-string function, the form handed to RxUtils.zipWithToken.
 */
package com.meituan.passport.yoda;

import com.meituan.passport.yoda.YodaVerifier.InfoVerifier;

import rx.functions.Func2;

final class InfoCallFunc implements Func2<String, String, rx.Observable> {
    private final InfoVerifier verifier;

    private InfoCallFunc(InfoVerifier verifier) {
        this.verifier = verifier;
    }

    public static Func2<String, String, rx.Observable> create(InfoVerifier verifier) {
        return new InfoCallFunc(verifier);
    }

    @Override
    public rx.Observable call(String recoverId, String token) {
        // Both strings go straight to requestInfo, which builds the info API call.
        return verifier.requestInfo(recoverId, token);
    }
}
