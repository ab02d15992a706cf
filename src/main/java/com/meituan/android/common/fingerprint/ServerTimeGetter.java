/*
 * Supplies a server time value by handing the captured FingerprintInfoProvider to the static
 * FingerprintManager.serverTime() on each get().
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;
import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class ServerTimeGetter implements InfoGetter {
    /**
     * Fixed at creation, so using another provider means calling create() again to get a new
     * wrapper.
     */
    private final FingerprintInfoProvider provider;

    private ServerTimeGetter(FingerprintInfoProvider fingerprintInfoProvider) {
        this.provider = fingerprintInfoProvider;
    }

    public static InfoGetter create(FingerprintInfoProvider fingerprintInfoProvider) {
        return new ServerTimeGetter(fingerprintInfoProvider);
    }

    @Override
    public Object get() {
        return FingerprintManager.serverTime(this.provider);
    }
}
