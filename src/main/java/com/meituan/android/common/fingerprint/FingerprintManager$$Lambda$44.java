package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

/**
 * The value is recomputed on every get() and no result is kept, so callers that need one reading
 * must store it.
 */
final /* synthetic */ class FingerprintManager$$Lambda$44 implements InfoGetter {
    private final FingerprintManager arg$1;

    private FingerprintManager$$Lambda$44(FingerprintManager fingerprintManager) {
        this.arg$1 = fingerprintManager;
    }

    public static InfoGetter lambdaFactory$(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$44(fingerprintManager);
    }

    @Override
    public Object get() {
        return this.arg$1._lambda$setFingerprintInfo$41();
    }
}
