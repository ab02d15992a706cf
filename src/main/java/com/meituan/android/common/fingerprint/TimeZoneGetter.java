package com.meituan.android.common.fingerprint;

/**
 * Stateless, so the same instance is returned on every call. get() defers to the static
 * timeZone().
 */
final class TimeZoneGetter implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private static final TimeZoneGetter instance = new TimeZoneGetter();

    private TimeZoneGetter() {
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter create() {
        return instance;
    }

    public Object get() {
        return FingerprintManager.timeZone();
    }
}
