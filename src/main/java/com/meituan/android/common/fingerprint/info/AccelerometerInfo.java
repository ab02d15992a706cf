package com.meituan.android.common.fingerprint.info;

/**
 * One accelerometer reading: the acceleration along x, y and z.
 */
public class AccelerometerInfo {
    public float x;

    public float y;

    public float z;

    public AccelerometerInfo(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
