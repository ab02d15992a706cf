package com.meituan.android.common.fingerprint;

/**
 * Captures nothing, so create() always returns the one shared instance; get() calls the
 * static manufacturer().
 */
final class ManufacturerGetter implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private static final ManufacturerGetter instance = new ManufacturerGetter();

    private ManufacturerGetter() {
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter create() {
        return instance;
    }

    public Object get() {
        return FingerprintManager.manufacturer();
    }
}
