package com.meituan.android.common.fingerprint;

/**
 * Stateless, so the same instance is returned on every call. get() defers to the static
 * _lambda$setFingerprintInfo$38.
 */
final class FingerprintManager$$Lambda$41 implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private static final FingerprintManager$$Lambda$41 instance = new FingerprintManager$$Lambda$41();

    private FingerprintManager$$Lambda$41() {
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter lambdaFactory$() {
        return instance;
    }

    public Object get() {
        return FingerprintManager._lambda$setFingerprintInfo$38();
    }
}
