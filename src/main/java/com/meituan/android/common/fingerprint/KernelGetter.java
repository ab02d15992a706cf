/*
 * Supplies the formatted kernel version from DeviceInfoUtils on each get(). With no captured
 * state, create() always returns the same static instance.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.DeviceInfoUtils;
import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class KernelGetter implements InfoGetter {
    private static final KernelGetter instance = new KernelGetter();

    private KernelGetter() {
    }

    public static InfoGetter create() {
        return instance;
    }

    @Override
    public Object get() {
        return DeviceInfoUtils.getFormattedKernelVersion();
    }
}
