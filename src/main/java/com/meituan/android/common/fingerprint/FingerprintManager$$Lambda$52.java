package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

/**
 * Nothing is captured, so one static instance serves all callers, and the static helper runs on
 * each get().
 */
final /* synthetic */ class FingerprintManager$$Lambda$52 implements InfoGetter {
    private static final FingerprintManager$$Lambda$52 instance = new FingerprintManager$$Lambda$52();

    private FingerprintManager$$Lambda$52() {
    }

    public static InfoGetter lambdaFactory$() {
        return instance;
    }

    @Override
    public Object get() {
        return FingerprintManager._lambda$setFingerprintInfo$47();
    }
}
