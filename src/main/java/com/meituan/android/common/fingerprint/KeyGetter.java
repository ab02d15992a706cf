package com.meituan.android.common.fingerprint;

/**
 * Captures only the string, with no manager. Every get() hands it to the static
 * key().
 */
final class KeyGetter implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final String key;

    private KeyGetter(String key) {
        this.key = key;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter create(String key) {
        return new KeyGetter(key);
    }

    public Object get() {
        return FingerprintManager.key(this.key);
    }
}
