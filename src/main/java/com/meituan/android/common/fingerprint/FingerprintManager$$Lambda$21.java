package com.meituan.android.common.fingerprint;

/**
 * No captured state, so lambdaFactory$ always returns the single shared instance. get() calls the
 * static _lambda$setFingerprintInfo$19.
 */
final class FingerprintManager$$Lambda$21 implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private static final FingerprintManager$$Lambda$21 instance = new FingerprintManager$$Lambda$21();

    private FingerprintManager$$Lambda$21() {
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter lambdaFactory$() {
        return instance;
    }

    public Object get() {
        return FingerprintManager._lambda$setFingerprintInfo$19();
    }
}
