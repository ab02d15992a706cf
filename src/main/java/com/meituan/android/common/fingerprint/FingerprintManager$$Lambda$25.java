package com.meituan.android.common.fingerprint;

/**
 * Captures nothing, so lambdaFactory$ always hands back the same instance. get() calls the static
 * _lambda$setFingerprintInfo$23.
 */
final class FingerprintManager$$Lambda$25 implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private static final FingerprintManager$$Lambda$25 instance = new FingerprintManager$$Lambda$25();

    private FingerprintManager$$Lambda$25() {
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter lambdaFactory$() {
        return instance;
    }

    public Object get() {
        return FingerprintManager._lambda$setFingerprintInfo$23();
    }
}
