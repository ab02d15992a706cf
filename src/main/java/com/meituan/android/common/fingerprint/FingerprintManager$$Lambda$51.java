package com.meituan.android.common.fingerprint;

import android.net.wifi.WifiManager;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

/**
 * Holds both the manager and the WifiManager. The instance helper gets the WifiManager on every
 * get(), so both stay referenced while this wrapper lives.
 */
final /* synthetic */ class FingerprintManager$$Lambda$51 implements InfoGetter {
    private final FingerprintManager arg$1;
    private final WifiManager arg$2;

    private FingerprintManager$$Lambda$51(FingerprintManager fingerprintManager, WifiManager wifiManager) {
        this.arg$1 = fingerprintManager;
        this.arg$2 = wifiManager;
    }

    public static InfoGetter lambdaFactory$(FingerprintManager fingerprintManager, WifiManager wifiManager) {
        return new FingerprintManager$$Lambda$51(fingerprintManager, wifiManager);
    }

    @Override
    public Object get() {
        return this.arg$1._lambda$setFingerprintInfo$46(this.arg$2);
    }
}
