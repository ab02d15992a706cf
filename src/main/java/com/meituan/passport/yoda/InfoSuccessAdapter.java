/*
 * Bridges the SuccessCallback interface to an InfoVerifier, delivering a successful info response
 * to its onInfoResult.
 */
package com.meituan.passport.yoda;

import com.meituan.passport.converter.SuccessCallback;
import com.meituan.passport.pojo.BaseResult;
import com.meituan.passport.yoda.YodaVerifier.InfoVerifier;

final class InfoSuccessAdapter implements SuccessCallback {
    private final InfoVerifier verifier;

    private InfoSuccessAdapter(InfoVerifier verifier) {
        this.verifier = verifier;
    }

    public static SuccessCallback create(InfoVerifier verifier) {
        return new InfoSuccessAdapter(verifier);
    }

    @Override
    public void onSuccess(Object obj) {
        // The cast requires the response to be a BaseResult; any other type throws
        // ClassCastException.
        verifier.onInfoResult((BaseResult) obj);
    }
}
