package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.DeviceInfoUtils;

/**
 * Stateless, so one shared instance serves every caller. get() calls
 * DeviceInfoUtils.getBrandVersion() again each time, with no caching here.
 */
final class FingerprintManager$$Lambda$26 implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private static final FingerprintManager$$Lambda$26 instance = new FingerprintManager$$Lambda$26();

    private FingerprintManager$$Lambda$26() {
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter lambdaFactory$() {
        return instance;
    }

    public Object get() {
        return DeviceInfoUtils.getBrandVersion();
    }
}
