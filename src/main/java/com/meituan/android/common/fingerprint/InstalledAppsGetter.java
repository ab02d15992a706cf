/*
 * Defers installedApps() on the held FingerprintManager until get() is called and returns its
 * result unchanged. create() builds a new wrapper each time rather than sharing one.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class InstalledAppsGetter implements InfoGetter {
    private final FingerprintManager manager;

    private InstalledAppsGetter(FingerprintManager fingerprintManager) {
        this.manager = fingerprintManager;
    }

    public static InfoGetter create(FingerprintManager fingerprintManager) {
        return new InstalledAppsGetter(fingerprintManager);
    }

    @Override
    public Object get() {
        return this.manager.installedApps();
    }
}
