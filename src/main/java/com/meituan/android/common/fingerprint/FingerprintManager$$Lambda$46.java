package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

/**
 * Captures nothing, so one shared instance is reused and lambdaFactory$ always returns the same
 * object.
 */
final /* synthetic */ class FingerprintManager$$Lambda$46 implements InfoGetter {
    private static final FingerprintManager$$Lambda$46 instance = new FingerprintManager$$Lambda$46();

    private FingerprintManager$$Lambda$46() {
    }

    public static InfoGetter lambdaFactory$() {
        return instance;
    }

    @Override
    public Object get() {
        return FingerprintManager.procLastModifiedTime();
    }
}
