package com.meituan.android.common.fingerprint;

/**
 * Captures nothing, so create() always hands back the same instance. get() calls the static
 * hardware().
 */
final class HardwareGetter implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private static final HardwareGetter instance = new HardwareGetter();

    private HardwareGetter() {
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter create() {
        return instance;
    }

    public Object get() {
        return FingerprintManager.hardware();
    }
}
