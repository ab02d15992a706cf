package com.meituan.android.common.fingerprint;

/**
 * Captures nothing, so lambdaFactory$ always returns the one shared instance; get() calls the
 * static _lambda$setFingerprintInfo$9.
 */
final class FingerprintManager$$Lambda$11 implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private static final FingerprintManager$$Lambda$11 instance = new FingerprintManager$$Lambda$11();

    private FingerprintManager$$Lambda$11() {
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter lambdaFactory$() {
        return instance;
    }

    public Object get() {
        return FingerprintManager._lambda$setFingerprintInfo$9();
    }
}
