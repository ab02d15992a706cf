/*
 * Process-wide singleton that hands out HeapBlocks from a fixed heap pool and falls back to
 * another allocator when the pool cannot serve a request. init must run to build the pool,
 * allocator and recycler; allocate blocks until then. Each result is registered with the recycler,
 * and a failed pooled allocation first recycles all registered blocks and retries. An event is
 * reported on every fallback, or once more than five allocations pass without one.
 */
package com.sankuai.xm.login.net.mempool.heap;

import com.sankuai.xm.extendwrapper.DataReportMagicWrapper;
import com.sankuai.xm.login.ImLogger;
import com.sankuai.xm.login.net.mempool.base.MemoryPool;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @Description 用于管理堆内存的内存池
 */
public class HeapMemoryPool extends MemoryPool<ByteBuffer> {
    private static HeapMemoryPool instance = null;

    static {
        com.meituan.android.paladin.b.a("ed4c0b6c0b9a1d11c873234cbbfa9ead");
    }

    /**
     * The second check inside the class lock stops two racing first callers from each building an
     * instance.
     */
    public static HeapMemoryPool getInstance() {
        if (instance == null) {
            synchronized (HeapMemoryPool.class) {
                if (instance == null) {
                    instance = new HeapMemoryPool();
                }
            }
        }
        return instance;
    }

    private HeapBufferPool heapPool; //缓存缓存区
    private HeapBlockAllocator allocator;
    private BufferRecycler recycler;
    private FallbackAllocator fallback;
    private int consecutiveMisses; //自上次上报以来的分配次数
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    private HeapMemoryPool() {
        consecutiveMisses = 0;
    }

    /**
     * Each call replaces the pool, allocator and recycler; a null fallback becomes
     * DefaultFallbackAllocator, and notifyAll wakes threads waiting in allocate.
     */
    public void init(int blockSize, int blockCount, FallbackAllocator fallbackAllocator) {
        synchronized (this) {
            heapPool = new HeapBufferPool(blockSize, blockCount);
            allocator = new HeapBlockAllocator(heapPool);
            recycler = new BufferRecycler(heapPool);
            fallback = fallbackAllocator;
            if (fallback == null) {
                fallback = new DefaultFallbackAllocator();
            }
            initialized.set(true);
            notifyAll();
        }
    }

    public HeapBlock allocate(int size) {
        if (!initialized.get()) {
            synchronized (this) {
                // Waits on this monitor until init sets the flag; an interrupt is logged and the
                // wait resumes.
                while (!initialized.get()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        ImLogger.logException(e);
                    }
                }
            }
        }
        HeapBlock buffer = allocator.allocate(size);
        if (buffer == null) {
            //历史数据清理后重新分配
            releaseAll();
            buffer = allocator.allocate(size);
        }
        // Rises on every call; the sixth allocation since the last report makes it 6, which
        // exceeds 5 and reports result 0.
        consecutiveMisses ++;
        recycler.register(buffer);
        if (buffer == null && fallback != null) {
            buffer = fallback.allocate(size);
            // Result 1 marks a fallback allocation.
            reportAllocation(1, size, consecutiveMisses, allocator.getTotalSize());
            consecutiveMisses = 0;
        } else if (consecutiveMisses > 5) {
            reportAllocation(0, size, consecutiveMisses, allocator.getTotalSize());
            consecutiveMisses = 0;
        }
        return buffer;
    }

    public void releaseAll() {
        if (recycler != null) {
            recycler.recycle();
        }
    }

    private void reportAllocation(int from, int size, int consecutiveMisses, long totalSize) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("size", size);
        params.put("result", from);
        params.put("count", consecutiveMisses);
        params.put("total", totalSize);
        DataReportMagicWrapper.getInstance().logEvent("net_pool_alloc", params);
    }

    public abstract static class FallbackAllocator {
        public abstract HeapBlock allocate(int size);
    }

    public static class DefaultFallbackAllocator extends FallbackAllocator {
        @Override
        public HeapBlock allocate(int size) {
            // One HeapByteBuffer sized exactly to the request, made outside the pool.
            HeapBlock buffer = HeapBlock.obtain(size);
            buffer.addBlock(HeapByteBuffer.create(size));
            buffer.setSize(size);
            return buffer;
        }
    }
}
