package com.meituan.android.common.fingerprint;

/**
 * No captured state, so lambdaFactory$ always returns the one shared instance. get() calls the
 * static _lambda$setFingerprintInfo$28.
 */
final class FingerprintManager$$Lambda$31 implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private static final FingerprintManager$$Lambda$31 instance = new FingerprintManager$$Lambda$31();

    private FingerprintManager$$Lambda$31() {
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter lambdaFactory$() {
        return instance;
    }

    public Object get() {
        return FingerprintManager._lambda$setFingerprintInfo$28();
    }
}
