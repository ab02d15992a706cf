/*
 * Keeps a static pool of 4096-byte buffers: obtainBuffer hands out a pooled buffer or allocates a
 * new one, and recycle resets offset and limit before returning the buffer to the pool. Both pool
 * methods synchronize on the class.
 */
package com.dianping.video.recorder.model;

import com.meituan.android.paladin.b;

import java.util.LinkedList;

public class Buffer {

    public byte[] data;

    /**
     * This reads 4096, because the static block sets DEFAULT_CAPACITY before any instance can be
     * built.
     */
    public int capacity = DEFAULT_CAPACITY;

    public int offset;

    public int limit;

    public long pts;

    private static LinkedList<Buffer> recycles;

    private static int DEFAULT_CAPACITY;
    
    static {
        b.a("50d4ccfd0936270c89ba0634ce5ba0b5");
    }

    static {
        recycles = new LinkedList<>();
        DEFAULT_CAPACITY = 4 * 1024;
    }

    private Buffer() {
        data = new byte[capacity];
    }

    public synchronized static Buffer obtainBuffer() {
        Buffer buffer;
        if (recycles.isEmpty()) {
            buffer = new Buffer();
            android.util.Log.d("Buffer",
                    "allocate a new buffer , capacity = " + buffer.capacity);
        } else {
            android.util.Log.d("Buffer",
                    "obtain a buffer,recycles size = " + recycles.size());
            // pop takes from the head while recycle appends at the tail, so reused buffers come
            // back oldest first.
            buffer = recycles.pop();
        }
        return buffer;
    }

    public synchronized static void recycle(Buffer buffer) {
        buffer.offset = 0;
        buffer.limit = 0;
        recycles.add(buffer);
    }

    public void clear() {
        offset = 0;
        limit = 0;
    }

}
