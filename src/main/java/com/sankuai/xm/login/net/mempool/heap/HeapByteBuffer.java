/*
 * Backs a BufferBlock with a heap java.nio ByteBuffer, sending indexed access, skips and channel
 * transfers to that buffer, so position and limit live in the ByteBuffer itself.
 */
package com.sankuai.xm.login.net.mempool.heap;

import com.sankuai.xm.login.net.mempool.base.BufferBlock;
import com.sankuai.xm.login.net.mempool.base.BufferChannel;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * @Description 基于堆内ByteBuffer的数据块
 */
public class HeapByteBuffer extends BufferBlock {
    static {
        com.meituan.android.paladin.b.a("e387f83a1e2a8add18338fd54f96e587");
    }

    @Override
    public Object createBuffer() {
        return allocateBuffer();
    }

    public static HeapByteBuffer create(int capacity) {
        return new HeapByteBuffer(capacity);
    }

    public HeapByteBuffer(int capacity) {
        super(capacity);
    }

    @Override
    public void reset() {
        // After the base reset, clear sets position to 0 and limit to capacity without zeroing
        // bytes, so old data stays until overwritten.
        super.reset();
        ((ByteBuffer) getBuffer()).clear();
    }

    public ByteBuffer allocateBuffer() {
        return ByteBuffer.allocate(capacity);
    }

    @Override
    public int readFrom(BufferChannel channel) throws IOException {
        return channel.read(buffer);
    }

    @Override
    public int writeTo(BufferChannel channel) throws IOException {
        return channel.write(buffer);
    }

    /**
     * Absolute put and get leave the position unchanged; an index at or past the limit throws
     * IndexOutOfBoundsException.
     */
    @Override
    public void put(int index, byte value) {
        ((ByteBuffer) buffer).put(index, value);
    }

    @Override
    public byte get(int index) {
        return ((ByteBuffer) buffer).get(index);
    }

    @Override
    public void skip(int offset) {
        // Moves position forward from where it is; a result past the limit or below 0 makes
        // position throw IllegalArgumentException.
        int pos = ((ByteBuffer) buffer).position();
        ((ByteBuffer) buffer).position(pos + offset);
    }

    @Override
    public void setPosition(int position) {
        ((ByteBuffer) buffer).position(position);
    }

    @Override
    public int remaining() {
        return ((ByteBuffer) buffer).remaining();
    }
}
