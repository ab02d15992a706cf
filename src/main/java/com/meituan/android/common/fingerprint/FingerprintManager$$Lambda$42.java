package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

/**
 * Holds the manager and puts off its call until get(), so nothing is read when this object is
 * created.
 */
final /* synthetic */ class FingerprintManager$$Lambda$42 implements InfoGetter {
    private final FingerprintManager arg$1;

    private FingerprintManager$$Lambda$42(FingerprintManager fingerprintManager) {
        this.arg$1 = fingerprintManager;
    }

    public static InfoGetter lambdaFactory$(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$42(fingerprintManager);
    }

    @Override
    public Object get() {
        return this.arg$1._lambda$setFingerprintInfo$39();
    }
}
