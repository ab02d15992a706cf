package com.meituan.android.common.fingerprint;

import android.telephony.TelephonyManager;

/**
 * Both the manager and the TelephonyManager are fixed when create() runs. Every get() passes
 * that same TelephonyManager to simOperator() and returns its result unchanged.
 */
final class SimOperatorGetter implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final FingerprintManager manager;
    private final TelephonyManager telephony;

    private SimOperatorGetter(FingerprintManager fingerprintManager, TelephonyManager telephonyManager) {
        this.manager = fingerprintManager;
        this.telephony = telephonyManager;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter create(FingerprintManager fingerprintManager, TelephonyManager telephonyManager) {
        return new SimOperatorGetter(fingerprintManager, telephonyManager);
    }

    public Object get() {
        return this.manager.simOperator(this.telephony);
    }
}
