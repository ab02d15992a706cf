package com.meituan.android.common.fingerprint;

import android.telephony.TelephonyManager;

/**
 * Both the manager and the TelephonyManager are fixed when lambdaFactory$ runs. Every get() passes
 * that same TelephonyManager to _lambda$setFingerprintInfo$8 and returns its result unchanged.
 */
final class FingerprintManager$$Lambda$10 implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final FingerprintManager arg$1;
    private final TelephonyManager arg$2;

    private FingerprintManager$$Lambda$10(FingerprintManager fingerprintManager, TelephonyManager telephonyManager) {
        this.arg$1 = fingerprintManager;
        this.arg$2 = telephonyManager;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter lambdaFactory$(FingerprintManager fingerprintManager, TelephonyManager telephonyManager) {
        return new FingerprintManager$$Lambda$10(fingerprintManager, telephonyManager);
    }

    public Object get() {
        return this.arg$1._lambda$setFingerprintInfo$8(this.arg$2);
    }
}
