package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

/**
 * Keeps a strong reference to the manager for as long as this wrapper is held.
 */
final /* synthetic */ class FingerprintManager$$Lambda$45 implements InfoGetter {
    private final FingerprintManager arg$1;

    private FingerprintManager$$Lambda$45(FingerprintManager fingerprintManager) {
        this.arg$1 = fingerprintManager;
    }

    public static InfoGetter lambdaFactory$(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$45(fingerprintManager);
    }

    @Override
    public Object get() {
        return this.arg$1._lambda$setFingerprintInfo$42();
    }
}
