package com.meituan.android.common.fingerprint;

/**
 * Defers _lambda$setFingerprintInfo$27 on the held manager until get(). A new wrapper is returned
 * per lambdaFactory$ call.
 */
final class FingerprintManager$$Lambda$30 implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final FingerprintManager arg$1;

    private FingerprintManager$$Lambda$30(FingerprintManager fingerprintManager) {
        this.arg$1 = fingerprintManager;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter lambdaFactory$(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$30(fingerprintManager);
    }

    public Object get() {
        return this.arg$1._lambda$setFingerprintInfo$27();
    }
}
