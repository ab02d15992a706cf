/*
 * Lazily supplies the device brand version as an InfoGetter value. It holds no state, so create()
 * returns one shared instance, and each get() queries DeviceInfoUtils anew.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.DeviceInfoUtils;

final class BrandVersionGetter implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private static final BrandVersionGetter instance = new BrandVersionGetter();

    private BrandVersionGetter() {
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter create() {
        return instance;
    }

    public Object get() {
        return DeviceInfoUtils.getBrandVersion();
    }
}
