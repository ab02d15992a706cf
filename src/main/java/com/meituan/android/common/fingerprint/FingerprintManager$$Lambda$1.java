package com.meituan.android.common.fingerprint;

/**
 * Holds the manager so _lambda$setFingerprintInfo$1 runs only when get() is called; each
 * lambdaFactory$ call builds a new wrapper.
 */
final class FingerprintManager$$Lambda$1 implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final FingerprintManager arg$1;

    private FingerprintManager$$Lambda$1(FingerprintManager fingerprintManager) {
        this.arg$1 = fingerprintManager;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter lambdaFactory$(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$1(fingerprintManager);
    }

    public Object get() {
        return this.arg$1._lambda$setFingerprintInfo$1();
    }
}
