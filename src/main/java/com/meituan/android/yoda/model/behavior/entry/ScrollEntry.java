/*
 * Holds one scroll sample (x and y values, a count and a time) in an object reused through a
 * static ObjectPool. obtain reuses an instance from acquire or constructs one when acquire returns
 * null, overwriting every field either way. recycle zeroes the fields and empties the formatting
 * builder before releasing the object back. toString renders the sample as a parenthesised,
 * comma-separated tuple into that per-instance builder.
 */
package com.meituan.android.yoda.model.behavior.entry;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.interfaces.Cancellable;
import com.meituan.android.yoda.model.behavior.collection.ObjectPool;

public class ScrollEntry implements Cancellable {

    static {
        PaladinResources.register("70bbbf136987ea0c8a8b9470b224624c");
    }

    private static ObjectPool<ScrollEntry> pool = new ObjectPool<>(60);

    private float scrollX;
    private float scrollY;
    private int count;
    private long timestamp = 0;

    private StringBuilder builder = new StringBuilder();

    private ScrollEntry(float x, float y, int count, long time) {
        scrollX = x;
        scrollY = y;
        this.count = count;
        timestamp = time;
    }

    /**
     * Each field is assigned on reuse, so values from an earlier sample cannot leak into a new
     * one.
     */
    public static ScrollEntry obtain(float x, float y, int count, long time) {
        ScrollEntry sample = pool.acquire();
        if (sample == null) {
            sample = new ScrollEntry(x, y, count, time);
        } else {
            sample.scrollX = x;
            sample.scrollY = y;
            sample.count = count;
            sample.timestamp = time;
        }
        return sample;
    }

    @Override
    public String toString() {
        // Cleared before each use; x=1.0, y=0.0, count=3, time=500 formats as (1.0,0.0,3,500).
        StringBuilder sb = builder;
        sb.delete(0, sb.length());
        return sb.append('(')
                .append(scrollX).append(',')
                .append(scrollY).append(',')
                .append(count).append(',')
                .append(timestamp).append(')')
                .toString();
    }

    @Override
    public void recycle() {
        // Once released the object may be handed to another caller by obtain, so no reference to
        // it should be kept after this call.
        scrollX = 0;
        scrollY = 0;
        count = 0;
        timestamp = 0;
        StringBuilder sb = builder;
        sb.delete(0, sb.length());
        pool.release(this);
    }

    /**
     * The pool is static and shared by every ScrollEntry user.
     */
    public static void clearPool() {
        pool.clear();
    }
}
