package com.meituan.android.common.fingerprint;

/**
 * No captured state, so create() always returns the single shared instance. get() calls the
 * static product().
 */
final class ProductGetter implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private static final ProductGetter instance = new ProductGetter();

    private ProductGetter() {
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter create() {
        return instance;
    }

    public Object get() {
        return FingerprintManager.product();
    }
}
