package com.meituan.android.common.fingerprint;

/**
 * Stateless, so the one shared instance is always returned. get() defers to the static
 * _lambda$setFingerprintInfo$21.
 */
final class FingerprintManager$$Lambda$23 implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private static final FingerprintManager$$Lambda$23 instance = new FingerprintManager$$Lambda$23();

    private FingerprintManager$$Lambda$23() {
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter lambdaFactory$() {
        return instance;
    }

    public Object get() {
        return FingerprintManager._lambda$setFingerprintInfo$21();
    }
}
