package com.meituan.android.common.fingerprint;

import android.net.wifi.WifiManager;

/**
 * The WifiManager is captured once at creation. Each get() passes that same WifiManager to
 * _lambda$setFingerprintInfo$10 on the captured manager.
 */
final class FingerprintManager$$Lambda$12 implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final FingerprintManager arg$1;
    private final WifiManager arg$2;

    private FingerprintManager$$Lambda$12(FingerprintManager fingerprintManager, WifiManager wifiManager) {
        this.arg$1 = fingerprintManager;
        this.arg$2 = wifiManager;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter lambdaFactory$(FingerprintManager fingerprintManager, WifiManager wifiManager) {
        return new FingerprintManager$$Lambda$12(fingerprintManager, wifiManager);
    }

    public Object get() {
        return this.arg$1._lambda$setFingerprintInfo$10(this.arg$2);
    }
}
