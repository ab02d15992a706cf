package com.meituan.android.common.fingerprint;

/**
 * No captured state, so create() always returns the one shared instance. get() calls the
 * static brand().
 */
final class BrandGetter implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private static final BrandGetter instance = new BrandGetter();

    private BrandGetter() {
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter create() {
        return instance;
    }

    public Object get() {
        return FingerprintManager.brand();
    }
}
