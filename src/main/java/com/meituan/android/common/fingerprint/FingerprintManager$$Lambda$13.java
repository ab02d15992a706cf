package com.meituan.android.common.fingerprint;

/**
 * Stateless, so every lambdaFactory$ call returns the same instance; get() defers to the static
 * _lambda$setFingerprintInfo$11.
 */
final class FingerprintManager$$Lambda$13 implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private static final FingerprintManager$$Lambda$13 instance = new FingerprintManager$$Lambda$13();

    private FingerprintManager$$Lambda$13() {
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter lambdaFactory$() {
        return instance;
    }

    public Object get() {
        return FingerprintManager._lambda$setFingerprintInfo$11();
    }
}
