/*
 * Heap-backed BlockPool whose createBlock makes a HeapByteBuffer of blockSize bytes for each
 * pooled block, which HeapBlockAllocator draws through acquire.
 */
package com.sankuai.xm.login.net.mempool.heap;

import com.sankuai.xm.login.net.mempool.base.BlockPool;
import com.sankuai.xm.login.net.mempool.base.BufferBlock;

import java.nio.ByteBuffer;

/**
 * @Description 堆内存数据块的缓存池
 */
public class HeapBufferPool extends BlockPool<ByteBuffer> {
    static {
        com.meituan.android.paladin.b.a("27e2e40db2e9394fd8067d358b16544e");
    }

    public HeapBufferPool(int blockSize, int count) {
        super(blockSize, count);
    }

    @Override
    protected BufferBlock<ByteBuffer> createBlock() {
        return new HeapByteBuffer(blockSize);
    }
}
