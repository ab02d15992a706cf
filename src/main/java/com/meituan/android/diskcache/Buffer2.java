package com.meituan.android.diskcache;

import java.io.EOFException;
import java.nio.charset.StandardCharsets;

/**
 * Bytes in a ring of pooled segments: written at the tail, read from the head. The cache's file
 * streams fill it from the file and drain it to the file.
 */
final class Buffer2 {
    private static final int SIZE = 8192;

    Segment head;
    long size;

    long size() {
        return size;
    }

    /** The tail segment with room for the bytes, a new one when the tail is full or not its own. */
    private Segment writableSegment(int minimumCapacity) {
        if (head == null) {
            head = SegmentPool.take();
            head.next = head;
            head.prev = head;
            return head;
        }
        Segment tail = head.prev;
        if (tail.limit + minimumCapacity > SIZE || !tail.owner) {
            tail = tail.push(SegmentPool.take());
        }
        return tail;
    }

    void write(byte[] source, int offset, int byteCount) {
        PaddingHolder.checkBounds(source.length, offset, byteCount);
        int end = offset + byteCount;
        while (offset < end) {
            Segment tail = writableSegment(1);
            int toCopy = Math.min(end - offset, SIZE - tail.limit);
            System.arraycopy(source, offset, tail.data, tail.limit, toCopy);
            offset += toCopy;
            tail.limit += toCopy;
        }
        size += byteCount;
    }

    void writeUtf8(String string) {
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        write(bytes, 0, bytes.length);
    }

    void writeDecimalLong(long v) {
        writeUtf8(Long.toString(v));
    }

    /** The bytes in full segments, which can go to the file without waiting for more. */
    long completeSegmentByteCount() {
        long result = size;
        if (result == 0) {
            return 0;
        }
        Segment tail = head.prev;
        if (tail.limit < SIZE && tail.owner) {
            result -= tail.limit - tail.pos;
        }
        return result;
    }

    byte getByte(long pos) {
        PaddingHolder.checkBounds(size, pos, 1);
        Segment s = head;
        while (pos >= s.limit - s.pos) {
            pos -= s.limit - s.pos;
            s = s.next;
        }
        return s.data[(int) (s.pos + pos)];
    }

    /** The index of the first b at or after fromIndex, or -1. */
    long indexOf(byte b, long fromIndex) {
        if (fromIndex < 0) {
            throw new IllegalArgumentException("fromIndex < 0");
        }
        Segment s = head;
        long offset = 0;
        while (s != null && offset < size) {
            int count = s.limit - s.pos;
            if (fromIndex < offset + count) {
                for (int i = (int) (s.pos + Math.max(0, fromIndex - offset)); i < s.limit; i++) {
                    if (s.data[i] == b) {
                        return offset + i - s.pos;
                    }
                }
            }
            offset += count;
            s = s.next == head ? null : s.next;
        }
        return -1;
    }

    /** Copies byteCount bytes from offset into out; this buffer keeps them. */
    void copyTo(Buffer2 out, long offset, long byteCount) {
        PaddingHolder.checkBounds(size, offset, byteCount);
        Segment s = head;
        while (byteCount > 0) {
            int count = s.limit - s.pos;
            if (offset < count) {
                int toCopy = (int) Math.min(count - offset, byteCount);
                out.write(s.data, (int) (s.pos + offset), toCopy);
                byteCount -= toCopy;
                offset = 0;
            } else {
                offset -= count;
            }
            s = s.next;
        }
    }

    byte[] readByteArray() {
        return readByteArray(size);
    }

    private byte[] readByteArray(long byteCount) {
        PaddingHolder.checkBounds(size, 0, byteCount);
        byte[] result = new byte[(int) byteCount];
        int offset = 0;
        while (offset < result.length) {
            int toCopy = Math.min(result.length - offset, head.limit - head.pos);
            System.arraycopy(head.data, head.pos, result, offset, toCopy);
            offset += toCopy;
            skip(toCopy);
        }
        return result;
    }

    /** Reads the line that ends at the newline's index, and the newline ("\r\n" too). */
    String readUtf8Line(long newline) {
        if (newline > 0 && getByte(newline - 1) == '\r') {
            String line = new String(readByteArray(newline - 1), StandardCharsets.UTF_8);
            skip(2);
            return line;
        }
        String line = new String(readByteArray(newline), StandardCharsets.UTF_8);
        skip(1);
        return line;
    }

    /** Reads a number written in decimal, with its sign: the digits up to the first other byte. */
    long readDecimalLong() throws EOFException {
        if (size == 0) {
            throw new EOFException();
        }
        boolean negative = getByte(0) == '-';
        int pos = negative ? 1 : 0;
        long value = 0;
        while (pos < size) {
            byte b = getByte(pos);
            if (b < '0' || b > '9') {
                break;
            }
            long next = value * 10 - (b - '0');
            if (next > value) {
                throw new NumberFormatException("Number too large");
            }
            value = next;
            pos++;
        }
        if (pos == (negative ? 1 : 0)) {
            throw new NumberFormatException("Expected a digit but was " + (pos < size ? getByte(pos) : "the end"));
        }
        skip(pos);
        if (negative) {
            return value;
        }
        if (value == Long.MIN_VALUE) {
            throw new NumberFormatException("Number too large");
        }
        return -value;
    }

    void skip(long byteCount) {
        PaddingHolder.checkBounds(size, 0, byteCount);
        while (byteCount > 0) {
            int toSkip = (int) Math.min(byteCount, head.limit - head.pos);
            size -= toSkip;
            byteCount -= toSkip;
            head.pos += toSkip;
            if (head.pos == head.limit) {
                Segment toRecycle = head;
                head = toRecycle.pop();
                SegmentPool.recycle(toRecycle);
            }
        }
    }

    void clear() {
        skip(size);
    }
}
