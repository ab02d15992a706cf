package com.meituan.android.common.dfingerprint.collection.utils;

/** The battery as last broadcast: level out of scale, status and plugged source (BatteryManager's values). */
public class BatteryStatus {
    public int batteryLevel = 0;
    public int batteryScale = 100;
    public int batteryStatus = 0;
    public int batteryPlugged = 0;
}
