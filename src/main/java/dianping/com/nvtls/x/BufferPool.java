/*
 * Keeps released byte arrays in queues keyed by their length, so that acquire(n) can hand back a
 * zeroed array of length n instead of allocating a new one. getBuffer is another name for acquire.
 * All code goes through the one static instance, and every touch of the map happens inside a
 * method synchronized on it.
 */
package dianping.com.nvtls.x;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Reuses byte arrays by size: acquire(n) gives an array of exactly n bytes, release hands it back.
 */
public class BufferPool {

    /**
     * At most this many arrays of one length are kept. Any further released array of that length
     * is simply dropped.
     */
    private static final int KEEP = 8;
    private static final BufferPool INSTANCE = new BufferPool();
    private final Map<Integer, ArrayDeque<byte[]>> free = new HashMap<>();

    public static BufferPool getInstance() {
        return INSTANCE;
    }

    public synchronized byte[] acquire(int size) {
        ArrayDeque<byte[]> q = free.get(size);
        byte[] b = q == null ? null : q.poll();
        // A negative size gives an empty array. Release only files arrays under lengths of zero or
        // more, so acquire(-3) always allocates a new byte[0].
        return b != null ? b : new byte[Math.max(0, size)];
    }

    public byte[] getBuffer(int size) {
        return acquire(size);
    }

    public synchronized void release(byte[] buffer) {
        if (buffer == null) {
            return;
        }
        ArrayDeque<byte[]> q = free.get(buffer.length);
        if (q == null) {
            q = new ArrayDeque<>();
            free.put(buffer.length, q);
        }
        if (q.size() < KEEP) {
            // Zeroing the array before queuing it means a later acquire never sees the bytes of
            // the previous user.
            java.util.Arrays.fill(buffer, (byte) 0);
            q.add(buffer);
        }
    }
}
