package com.meituan.android.common.fingerprint;

import android.telephony.TelephonyManager;

/**
 * The manager and the TelephonyManager are both fixed when create() runs. Each get() passes
 * that same TelephonyManager to networkType() and returns its result unchanged.
 */
final class NetworkTypeGetter implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final FingerprintManager manager;
    private final TelephonyManager telephony;

    private NetworkTypeGetter(FingerprintManager fingerprintManager, TelephonyManager telephonyManager) {
        this.manager = fingerprintManager;
        this.telephony = telephonyManager;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter create(FingerprintManager fingerprintManager, TelephonyManager telephonyManager) {
        return new NetworkTypeGetter(fingerprintManager, telephonyManager);
    }

    public Object get() {
        return this.manager.networkType(this.telephony);
    }
}
