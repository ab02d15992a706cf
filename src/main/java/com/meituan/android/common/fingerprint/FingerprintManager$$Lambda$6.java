package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.DeviceInfoUtils;
import com.meituan.android.common.fingerprint.utils.InfoGetter;

/**
 * A single instance is shared. Each get() reads the formatted kernel version again through
 * DeviceInfoUtils and keeps nothing.
 */
final /* synthetic */ class FingerprintManager$$Lambda$6 implements InfoGetter {
    private static final FingerprintManager$$Lambda$6 instance = new FingerprintManager$$Lambda$6();

    private FingerprintManager$$Lambda$6() {
    }

    public static InfoGetter lambdaFactory$() {
        return instance;
    }

    @Override
    public Object get() {
        return DeviceInfoUtils.getFormattedKernelVersion();
    }
}
