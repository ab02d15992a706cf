/*
 * Holds one accelerometer reading (three axis values and a time) in an object reused through a
 * static ObjectPool. Callers get instances from obtain, which takes one from acquire or builds a
 * new one when acquire returns null, and hand them back with recycle. recycle zeroes the fields
 * before releasing the object. toString writes the reading into a per-instance builder, so
 * repeated formatting doesn't allocate a new builder each time.
 */
package com.meituan.android.yoda.model.behavior.entry;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.interfaces.Cancellable;
import com.meituan.android.yoda.model.behavior.collection.ObjectPool;

public class AccelSample implements Cancellable {

    static {
        PaladinResources.register("38d64948a20c32882dec7f6717f069e0");
    }

    private static ObjectPool<AccelSample> pool = new ObjectPool<>(60);

    private float accelX;
    private float accelY;
    private float accelZ;
    private long timestamp = 0;

    private StringBuilder builder = new StringBuilder();

    private AccelSample(float x, float y, float z, long time) {
        accelX = x;
        accelY = y;
        accelZ = z;
        timestamp = time;
    }

    /**
     * A pooled instance can carry any earlier values, so every field is overwritten here rather
     * than trusting recycle to have zeroed them.
     */
    public static AccelSample obtain(float x, float y, float z, long time) {
        AccelSample sample = pool.acquire();
        if (sample == null) {
            sample = new AccelSample(x, y, z, time);
        } else {
            sample.accelX = x;
            sample.accelY = y;
            sample.accelZ = z;
            sample.timestamp = time;
        }
        return sample;
    }

    /**
     * The pool is static, so this affects every AccelSample caller at once.
     */
    public static void clearPool() {
        pool.clear();
    }

    @Override
    public String toString() {
        // The builder is emptied first, so two calls give the same text; x=1.0, y=2.5, z=-9.8,
        // time=1000 formats as (1.0,2.5,-9.8,1000).
        StringBuilder sb = builder;
        sb.delete(0, sb.length());
        return sb.append('(')
                .append(accelX).append(',')
                .append(accelY).append(',')
                .append(accelZ).append(',')
                .append(timestamp).append(')')
                .toString();
    }

    @Override
    public void recycle() {
        accelX = 0;
        accelY = 0;
        accelZ = 0;
        timestamp = 0;
        StringBuilder sb = builder;
        sb.delete(0, sb.length());
        pool.release(this);
    }
}
