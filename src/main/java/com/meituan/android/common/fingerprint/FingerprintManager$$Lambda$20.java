package com.meituan.android.common.fingerprint;

/**
 * Defers _lambda$setFingerprintInfo$18 on the held manager until get(). Every lambdaFactory$ call
 * returns a new wrapper.
 */
final class FingerprintManager$$Lambda$20 implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final FingerprintManager arg$1;

    private FingerprintManager$$Lambda$20(FingerprintManager fingerprintManager) {
        this.arg$1 = fingerprintManager;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter lambdaFactory$(FingerprintManager fingerprintManager) {
        return new FingerprintManager$$Lambda$20(fingerprintManager);
    }

    public Object get() {
        return this.arg$1._lambda$setFingerprintInfo$18();
    }
}
