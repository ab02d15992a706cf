/*
 * Builds device details once, caches them in a field, and returns the same object on later calls.
 */
package com.meituan.android.common.locate.provider;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.meituan.android.common.locate.util.LogUtils;

public class SystemInfoProvider {
    private DeviceInfo deviceInfo;
    private final TelephonyManager telManager;

    public SystemInfoProvider(Context ctx) {
        // When the telephony service is unavailable this stays null, and every getDeviceInfo call
        // then returns null.
        this.telManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        this.deviceInfo = null;
    }

    public DeviceInfo getDeviceInfo() {
        if (this.telManager == null) {
            return null;
        }
        if (this.deviceInfo != null) {
            return this.deviceInfo;
        }
        // The object is cached before its fields are filled, so the Build values below are read
        // only on the first call.
        this.deviceInfo = new DeviceInfo();
        try {
            this.deviceInfo.device_id = this.telManager.getDeviceId();
        } catch (Exception e) {
            // When reading the device ID fails, for example without permission, an empty ID is
            // stored and the rest of the fields are still filled.
            this.deviceInfo.device_id = "";
            LogUtils.d("SystemInfoProvider " + e.getMessage());
        }
        this.deviceInfo.device_model = Build.MODEL;
        this.deviceInfo.device_osver = Build.VERSION.RELEASE;
        this.deviceInfo.device_serial = Build.SERIAL;
        return this.deviceInfo;
    }
}
