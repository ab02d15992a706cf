package com.meituan.android.common.fingerprint;

/**
 * Captures nothing, so the single shared instance is always returned. get() calls the static
 * buildFingerprint().
 */
final class BuildFingerprintGetter implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private static final BuildFingerprintGetter instance = new BuildFingerprintGetter();

    private BuildFingerprintGetter() {
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter create() {
        return instance;
    }

    public Object get() {
        return FingerprintManager.buildFingerprint();
    }
}
