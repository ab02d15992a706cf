package com.meituan.android.common.fingerprint;

/**
 * Keeps the manager so _lambda$setFingerprintInfo$26 runs only on get(); every lambdaFactory$ call
 * makes a fresh wrapper.
 */
final class FingerprintManager$$Lambda$29 implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final FingerprintManager arg$1;

    private FingerprintManager$$Lambda$29(FingerprintManager fingerprintManager) {
        this.arg$1 = fingerprintManager;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter lambdaFactory$(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$29(fingerprintManager);
    }

    public Object get() {
        return this.arg$1._lambda$setFingerprintInfo$26();
    }
}
