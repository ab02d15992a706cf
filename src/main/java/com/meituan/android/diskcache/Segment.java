/*
 * Holds one 8192-byte block of a buffer, with its readable range running from pos to limit, linked
 * into a circular doubly linked list through next and prev. Segments built by the sharing
 * constructors point at another segment's array and are flagged shared, which keeps SegmentPool
 * from recycling them.
 */
package com.meituan.android.diskcache;

final class Segment {
    final byte[] data;
    int pos;
    int limit;
    boolean shared;
    boolean owner;
    Segment next;
    Segment prev;

    static {
        com.meituan.android.paladin.b.a("75cacf2bc8adfe9900183d76649eee67");
    }

    Segment() {
        this.data = new byte[8192];
        this.owner = true;
        this.shared = false;
    }

    Segment(Segment shareFrom) {
        this(shareFrom.data, shareFrom.pos, shareFrom.limit);
        shareFrom.shared = true;
    }

    Segment(byte[] data, int pos, int limit) {
        this.data = data;
        this.pos = pos;
        this.limit = limit;
        this.owner = false;
        this.shared = true;
    }

    /**
     * Unlinks this segment and returns its successor, or null if it was the only one in the ring.
     */
    public Segment pop() {
        Segment result = next != this ? next : null;
        prev.next = next;
        next.prev = prev;
        next = null;
        prev = null;
        return result;
    }

    public Segment push(Segment segment) {
        segment.prev = this;
        segment.next = next;
        next.prev = segment;
        next = segment;
        return segment;
    }
}
