package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

/**
 * The call happens on each get(), not when the wrapper is built, and it goes back into the bound
 * manager every time.
 */
final /* synthetic */ class FingerprintManager$$Lambda$49 implements InfoGetter {
    private final FingerprintManager arg$1;

    private FingerprintManager$$Lambda$49(FingerprintManager fingerprintManager) {
        this.arg$1 = fingerprintManager;
    }

    public static InfoGetter lambdaFactory$(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$49(fingerprintManager);
    }

    @Override
    public Object get() {
        return this.arg$1._lambda$setFingerprintInfo$45();
    }
}
