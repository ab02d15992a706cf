package com.meituan.android.common.fingerprint;

/**
 * Captures nothing, so the single shared instance is always returned. get() calls the static
 * _lambda$setFingerprintInfo$32.
 */
final class FingerprintManager$$Lambda$35 implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private static final FingerprintManager$$Lambda$35 instance = new FingerprintManager$$Lambda$35();

    private FingerprintManager$$Lambda$35() {
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter lambdaFactory$() {
        return instance;
    }

    public Object get() {
        return FingerprintManager._lambda$setFingerprintInfo$32();
    }
}
