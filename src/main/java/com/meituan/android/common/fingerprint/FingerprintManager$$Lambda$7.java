package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

/**
 * Holds no state, so every lambdaFactory$ call returns the same shared object.
 */
final /* synthetic */ class FingerprintManager$$Lambda$7 implements InfoGetter {
    private static final FingerprintManager$$Lambda$7 instance = new FingerprintManager$$Lambda$7();

    private FingerprintManager$$Lambda$7() {
    }

    public static InfoGetter lambdaFactory$() {
        return instance;
    }

    @Override
    public Object get() {
        return FingerprintManager._lambda$setFingerprintInfo$6();
    }
}
