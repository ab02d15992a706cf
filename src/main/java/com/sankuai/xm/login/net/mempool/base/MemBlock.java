package com.sankuai.xm.login.net.mempool.base;

/**
 * One block of a memory pool: its memory, its size in bytes, and the next free block when it lies
 * in the pool's free list.
 */
public class MemBlock<T> {
    private final T data;
    private final int size;
    private MemBlock<T> next;

    public MemBlock(T data, int size) {
        this.data = data;
        this.size = size;
    }

    public T getData() {
        return data;
    }

    public int getSize() {
        return size;
    }

    public MemBlock<T> getNext() {
        return next;
    }

    public void setNext(MemBlock<T> next) {
        this.next = next;
    }
}
