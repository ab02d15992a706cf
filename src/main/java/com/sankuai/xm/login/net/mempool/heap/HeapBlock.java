package com.sankuai.xm.login.net.mempool.heap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * A block of heap memory that a packet is read into or written from, with a buffer's position
 * and limit: relative get/put move the position, absolute ones (by index from the position) do
 * not.
 */
public class HeapBlock {
    private final ByteBuffer buffer;

    public HeapBlock(int size) {
        buffer = ByteBuffer.allocate(size);
    }

    public static HeapBlock obtain(int size) {
        return new HeapBlock(size);
    }

    public int remaining() {
        return buffer.remaining();
    }

    public byte get(int index) {
        return buffer.get(buffer.position() + index);
    }

    public void put(int index, byte value) {
        buffer.put(buffer.position() + index, value);
    }

    public void get(byte[] dst) {
        buffer.get(dst);
    }

    public void put(byte[] src, int offset, int length) {
        buffer.put(src, offset, length);
    }

    public void position(int position) {
        ((Buffer) buffer).position(position);
    }

    public void limit(int limit) {
        ((Buffer) buffer).limit(limit);
    }

    public void flip() {
        ((Buffer) buffer).flip();
    }
}
