package com.meituan.android.common.fingerprint;

/**
 * Stateless, so every lambdaFactory$ call yields the same instance. get() defers to the static
 * _lambda$setFingerprintInfo$29.
 */
final class FingerprintManager$$Lambda$32 implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private static final FingerprintManager$$Lambda$32 instance = new FingerprintManager$$Lambda$32();

    private FingerprintManager$$Lambda$32() {
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter lambdaFactory$() {
        return instance;
    }

    public Object get() {
        return FingerprintManager._lambda$setFingerprintInfo$29();
    }
}
