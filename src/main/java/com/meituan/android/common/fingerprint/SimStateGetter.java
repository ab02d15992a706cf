package com.meituan.android.common.fingerprint;

import android.telephony.TelephonyManager;

/**
 * Captures only the TelephonyManager, with no manager instance. get() passes it to the static
 * simState() on every call.
 */
final class SimStateGetter implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final TelephonyManager telephony;

    private SimStateGetter(TelephonyManager telephonyManager) {
        this.telephony = telephonyManager;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter create(TelephonyManager telephonyManager) {
        return new SimStateGetter(telephonyManager);
    }

    public Object get() {
        return FingerprintManager.simState(this.telephony);
    }
}
