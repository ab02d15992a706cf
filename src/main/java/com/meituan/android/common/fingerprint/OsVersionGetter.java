package com.meituan.android.common.fingerprint;

/**
 * No captured state, so create() always returns the one shared instance. get() calls the
 * static osVersion().
 */
final class OsVersionGetter implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private static final OsVersionGetter instance = new OsVersionGetter();

    private OsVersionGetter() {
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter create() {
        return instance;
    }

    public Object get() {
        return FingerprintManager.osVersion();
    }
}
