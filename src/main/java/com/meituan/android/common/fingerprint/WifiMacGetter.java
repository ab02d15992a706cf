package com.meituan.android.common.fingerprint;

import android.net.wifi.WifiManager;

/**
 * The WifiManager is captured once at creation. Each get() passes that same WifiManager to
 * wifiMac() on the captured manager.
 */
final class WifiMacGetter implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final FingerprintManager manager;
    private final WifiManager wifi;

    private WifiMacGetter(FingerprintManager fingerprintManager, WifiManager wifiManager) {
        this.manager = fingerprintManager;
        this.wifi = wifiManager;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter create(FingerprintManager fingerprintManager, WifiManager wifiManager) {
        return new WifiMacGetter(fingerprintManager, wifiManager);
    }

    public Object get() {
        return this.manager.wifiMac(this.wifi);
    }
}
