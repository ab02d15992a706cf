package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;

/**
 * Captures a FingerprintInfoProvider instead of the manager. Each get() passes that provider to
 * the static channel(), so it stays referenced while this wrapper lives.
 */
final class ChannelGetter implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final FingerprintInfoProvider provider;

    private ChannelGetter(FingerprintInfoProvider fingerprintInfoProvider) {
        this.provider = fingerprintInfoProvider;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter create(FingerprintInfoProvider fingerprintInfoProvider) {
        return new ChannelGetter(fingerprintInfoProvider);
    }

    public Object get() {
        return FingerprintManager.channel(this.provider);
    }
}
