package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

/**
 * Each lambdaFactory$ call makes a new wrapper bound to the given manager, and the call runs again
 * on every get().
 */
final /* synthetic */ class FingerprintManager$$Lambda$43 implements InfoGetter {
    private final FingerprintManager arg$1;

    private FingerprintManager$$Lambda$43(FingerprintManager fingerprintManager) {
        this.arg$1 = fingerprintManager;
    }

    public static InfoGetter lambdaFactory$(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$43(fingerprintManager);
    }

    @Override
    public Object get() {
        return this.arg$1._lambda$setFingerprintInfo$40();
    }
}
