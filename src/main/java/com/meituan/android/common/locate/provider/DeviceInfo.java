/*
 * Holds device identifiers and build details that SystemInfoProvider fills.
 */
package com.meituan.android.common.locate.provider;

public class DeviceInfo {
    public String device_id;
    public String device_model;
    public String device_osver;
    public String device_serial;
}
