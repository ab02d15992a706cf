package com.meituan.android.common.fingerprint;

/**
 * Defers _lambda$setFingerprintInfo$17 on the held manager until get() is called. A new wrapper is
 * built per lambdaFactory$ call.
 */
final class FingerprintManager$$Lambda$19 implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final FingerprintManager arg$1;

    private FingerprintManager$$Lambda$19(FingerprintManager fingerprintManager) {
        this.arg$1 = fingerprintManager;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter lambdaFactory$(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$19(fingerprintManager);
    }

    public Object get() {
        return this.arg$1._lambda$setFingerprintInfo$17();
    }
}
