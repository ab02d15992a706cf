package com.meituan.android.common.fingerprint;

import android.telephony.TelephonyManager;

/**
 * Binds a manager and a TelephonyManager when built. Each get() passes that same TelephonyManager
 * to networkOperatorName() and returns its result as is.
 */
final class NetworkOperatorNameGetter implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final FingerprintManager manager;
    private final TelephonyManager telephony;

    private NetworkOperatorNameGetter(FingerprintManager fingerprintManager, TelephonyManager telephonyManager) {
        this.manager = fingerprintManager;
        this.telephony = telephonyManager;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter create(FingerprintManager fingerprintManager, TelephonyManager telephonyManager) {
        return new NetworkOperatorNameGetter(fingerprintManager, telephonyManager);
    }

    public Object get() {
        return this.manager.networkOperatorName(this.telephony);
    }
}
