/*
 * Plain holder for a light sensor's float data, vendor and name.
 */
package com.meituan.android.common.fingerprint.info;

public class LightSensorInfo {
    public float[] data;

    public String vendor;

    public String name;
}
