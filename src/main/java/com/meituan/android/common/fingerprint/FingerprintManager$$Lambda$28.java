package com.meituan.android.common.fingerprint;

/**
 * Defers _lambda$setFingerprintInfo$25 on the held manager until get() is called. Each
 * lambdaFactory$ call builds a new wrapper.
 */
final class FingerprintManager$$Lambda$28 implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final FingerprintManager arg$1;

    private FingerprintManager$$Lambda$28(FingerprintManager fingerprintManager) {
        this.arg$1 = fingerprintManager;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter lambdaFactory$(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$28(fingerprintManager);
    }

    public Object get() {
        return this.arg$1._lambda$setFingerprintInfo$25();
    }
}
