/*
 * Turns a byte count into one HeapBlock built from as many fixed-size ByteBuffer blocks from the
 * shared HeapBufferPool as that count needs.
 */
package com.sankuai.xm.login.net.mempool.heap;

import com.sankuai.xm.login.net.mempool.base.BlockAllocator;

import java.nio.ByteBuffer;

/**
 * @Description 分配堆内数据
 */
public class HeapBlockAllocator extends BlockAllocator<ByteBuffer> {

    private HeapBufferPool pool;

    static {
        com.meituan.android.paladin.b.a("72e76869d62d4d1b1ebdaf2a5e82aa63");
    }

    public HeapBlockAllocator(HeapBufferPool pool) {
        this.pool = pool;
    }

    @Override
    public HeapBlock allocate(int size) {
        // A request larger than the whole pool returns null at once, which lets HeapMemoryPool
        // recycle or fall back.
        if (size > pool.getTotalSize()) {
            return null;
        }
        int blockSize = pool.getBlockSize();
        // Ceiling division: blockSize 1024 and size 2500 give 2 full blocks plus 1 for the
        // remainder 452, so 3 blocks.
        int counts = (size / blockSize) + (size % blockSize > 0 ? 1 : 0);
        HeapBlock heapByteBufferArray = new HeapBlock(size);
        // The do-while runs its body before testing, so even a size of 0 takes one block.
        int i = 0;
        //分配一个HeapBlock所需的数据块
        do {
            heapByteBufferArray.addBlock(pool.acquire());
            i++;
        } while (i < counts);
        heapByteBufferArray.setSize(size);
        return heapByteBufferArray;
    }

    @Override
    public long getTotalSize() {
        return pool != null ? pool.getTotalSize() : 0;
    }
}
