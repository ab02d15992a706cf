/*
 * Keeps a small stack of spare segments, linked through next, so buffers can reuse arrays instead
 * of allocating new ones. take pops a segment or creates a new one; recycle pushes one back, up to
 * 65536 bytes, that is eight segments.
 */
package com.meituan.android.diskcache;

final class SegmentPool {
    static Segment head;
    static long byteCount;

    static {
        com.meituan.android.paladin.b.a("89a243ceb4ba3f934ddcb66e2c7992d8");
    }

    private SegmentPool() {}

    static Segment take() {
        synchronized (SegmentPool.class) {
            if (head != null) {
                Segment result = head;
                head = result.next;
                result.next = null;
                byteCount -= 8192;
                return result;
            }
        }
        return new Segment();
    }

    static void recycle(Segment segment) {
        // Only an unlinked segment is accepted, and shared ones are dropped because another
        // segment may still read their array.
        if (segment.next != null || segment.prev != null) {
            throw new IllegalArgumentException();
        }
        if (segment.shared) {
            return; // This segment cannot be recycled.
        }
        synchronized (SegmentPool.class) {
            if (byteCount + 8192 > 65536) {
                return; // Pool is full.
            }
            byteCount += 8192;
            segment.next = head;
            segment.limit = segment.pos = 0;
            head = segment;
        }
    }
}
