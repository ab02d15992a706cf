package com.meituan.android.common.fingerprint;

/**
 * Holds the manager so _lambda$setFingerprintInfo$31 runs only when get() is called; a new wrapper
 * is built per factory call.
 */
final class FingerprintManager$$Lambda$34 implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final FingerprintManager arg$1;

    private FingerprintManager$$Lambda$34(FingerprintManager fingerprintManager) {
        this.arg$1 = fingerprintManager;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter lambdaFactory$(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$34(fingerprintManager);
    }

    public Object get() {
        return this.arg$1._lambda$setFingerprintInfo$31();
    }
}
