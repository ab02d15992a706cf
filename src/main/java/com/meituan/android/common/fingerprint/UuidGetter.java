/*
 * Wraps a FingerprintInfoProvider so the uuid is looked up lazily: create() only stores the
 * provider, and nothing is read until get() is called.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;
import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class UuidGetter implements InfoGetter {
    private final FingerprintInfoProvider provider;

    private UuidGetter(FingerprintInfoProvider fingerprintInfoProvider) {
        this.provider = fingerprintInfoProvider;
    }

    public static InfoGetter create(FingerprintInfoProvider fingerprintInfoProvider) {
        return new UuidGetter(fingerprintInfoProvider);
    }

    @Override
    public Object get() {
        // Calls the static lookup again on every get(), because this wrapper caches no result.
        return FingerprintManager.uuid(this.provider);
    }
}
