package com.meituan.android.common.fingerprint;

/**
 * Stateless, so create() always hands back the same instance. get() defers to the static
 * locale().
 */
final class LocaleGetter implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private static final LocaleGetter instance = new LocaleGetter();

    private LocaleGetter() {
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter create() {
        return instance;
    }

    public Object get() {
        return FingerprintManager.locale();
    }
}
