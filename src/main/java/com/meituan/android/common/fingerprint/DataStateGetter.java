package com.meituan.android.common.fingerprint;

import android.telephony.TelephonyManager;

/**
 * Binds a manager and a TelephonyManager when built. Each get() passes that same TelephonyManager
 * to dataState() and returns whatever it yields.
 */
final class DataStateGetter implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final FingerprintManager manager;
    private final TelephonyManager telephony;

    private DataStateGetter(FingerprintManager fingerprintManager, TelephonyManager telephonyManager) {
        this.manager = fingerprintManager;
        this.telephony = telephonyManager;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter create(FingerprintManager fingerprintManager, TelephonyManager telephonyManager) {
        return new DataStateGetter(fingerprintManager, telephonyManager);
    }

    public Object get() {
        return this.manager.dataState(this.telephony);
    }
}
