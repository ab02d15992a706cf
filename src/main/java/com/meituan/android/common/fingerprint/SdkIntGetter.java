package com.meituan.android.common.fingerprint;

/**
 * Stateless, so every create() call yields the same instance. get() defers to the static
 * sdkInt().
 */
final class SdkIntGetter implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private static final SdkIntGetter instance = new SdkIntGetter();

    private SdkIntGetter() {
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter create() {
        return instance;
    }

    public Object get() {
        return FingerprintManager.sdkInt();
    }
}
