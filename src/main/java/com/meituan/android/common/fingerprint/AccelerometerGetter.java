/*
 * Postpones FingerprintManager.accelerometerReadings until get() is called, keeping the provider
 * to hand it over then; each create() call builds a new wrapper.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;
import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class AccelerometerGetter implements InfoGetter {
    private final FingerprintInfoProvider provider;

    private AccelerometerGetter(FingerprintInfoProvider fingerprintInfoProvider) {
        this.provider = fingerprintInfoProvider;
    }

    /**
     * The only way to build one, because the constructor is private.
     */
    public static InfoGetter create(FingerprintInfoProvider fingerprintInfoProvider) {
        return new AccelerometerGetter(fingerprintInfoProvider);
    }

    @Override
    public Object get() {
        return FingerprintManager.accelerometerReadings(this.provider);
    }
}
