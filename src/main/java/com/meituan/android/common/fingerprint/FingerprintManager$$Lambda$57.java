package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

/**
 * Bound to one manager instance. get() calls back into that instance each time instead of
 * returning a stored value.
 */
final /* synthetic */ class FingerprintManager$$Lambda$57 implements InfoGetter {
    private final FingerprintManager arg$1;

    private FingerprintManager$$Lambda$57(FingerprintManager fingerprintManager) {
        this.arg$1 = fingerprintManager;
    }

    public static InfoGetter lambdaFactory$(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$57(fingerprintManager);
    }

    @Override
    public Object get() {
        return this.arg$1._lambda$setFingerprintInfo$52();
    }
}
