package com.meituan.android.common.fingerprint;

/**
 * Stateless, so lambdaFactory$ always hands back the same instance. get() defers to the static
 * _lambda$setFingerprintInfo$33.
 */
final class FingerprintManager$$Lambda$36 implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private static final FingerprintManager$$Lambda$36 instance = new FingerprintManager$$Lambda$36();

    private FingerprintManager$$Lambda$36() {
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter lambdaFactory$() {
        return instance;
    }

    public Object get() {
        return FingerprintManager._lambda$setFingerprintInfo$33();
    }
}
