package com.meituan.android.common.fingerprint;

/**
 * Stateless, so every create() call returns the same instance; get() defers to the static
 * device().
 */
final class DeviceGetter implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private static final DeviceGetter instance = new DeviceGetter();

    private DeviceGetter() {
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter create() {
        return instance;
    }

    public Object get() {
        return FingerprintManager.device();
    }
}
