/*
 * Delays reading the Wi-Fi list: create() captures the manager and the WifiManager, and each get()
 * hands that same WifiManager to the manager's wifiList().
 */
package com.meituan.android.common.fingerprint;

import android.net.wifi.WifiManager;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class WifiListGetter implements InfoGetter {
    private final FingerprintManager manager;
    private final WifiManager wifi;

    private WifiListGetter(FingerprintManager fingerprintManager, WifiManager wifiManager) {
        this.manager = fingerprintManager;
        this.wifi = wifiManager;
    }

    public static InfoGetter create(FingerprintManager fingerprintManager, WifiManager wifiManager) {
        return new WifiListGetter(fingerprintManager, wifiManager);
    }

    @Override
    public Object get() {
        // Nothing is cached here, so every get() runs a fresh wifiList() call.
        return this.manager.wifiList(this.wifi);
    }
}
