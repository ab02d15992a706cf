package com.meituan.android.common.fingerprint;

import android.net.ConnectivityManager;

/**
 * The manager and the ConnectivityManager are both fixed at creation. Each get() hands that same
 * ConnectivityManager to network() and returns whatever it yields.
 */
final class NetworkGetter implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final FingerprintManager manager;
    private final ConnectivityManager connectivity;

    private NetworkGetter(FingerprintManager fingerprintManager, ConnectivityManager connectivityManager) {
        this.manager = fingerprintManager;
        this.connectivity = connectivityManager;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter create(FingerprintManager fingerprintManager, ConnectivityManager connectivityManager) {
        return new NetworkGetter(fingerprintManager, connectivityManager);
    }

    public Object get() {
        return this.manager.network(this.connectivity);
    }
}
