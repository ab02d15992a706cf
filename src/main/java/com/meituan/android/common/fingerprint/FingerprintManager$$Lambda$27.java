package com.meituan.android.common.fingerprint;

import android.telephony.TelephonyManager;

/**
 * The manager and the TelephonyManager are both fixed when lambdaFactory$ runs. Each get() passes
 * that same TelephonyManager to _lambda$setFingerprintInfo$24 and returns its result unchanged.
 */
final class FingerprintManager$$Lambda$27 implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final FingerprintManager arg$1;
    private final TelephonyManager arg$2;

    private FingerprintManager$$Lambda$27(FingerprintManager fingerprintManager, TelephonyManager telephonyManager) {
        this.arg$1 = fingerprintManager;
        this.arg$2 = telephonyManager;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter lambdaFactory$(FingerprintManager fingerprintManager, TelephonyManager telephonyManager) {
        return new FingerprintManager$$Lambda$27(fingerprintManager, telephonyManager);
    }

    public Object get() {
        return this.arg$1._lambda$setFingerprintInfo$24(this.arg$2);
    }
}
