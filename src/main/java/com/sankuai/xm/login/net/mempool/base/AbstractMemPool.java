/*
 * Keeps a free list of blocks as a singly linked stack with head on top. The constructor fills it
 * with createBlock results, acquire and pollBlock pop from the top, and release pushes onto the
 * top, so the block released last is the one handed out next.
 */
package com.sankuai.xm.login.net.mempool.base;

/**
 * ******************
 * 内存池的最小尺寸是4096
 * 但要注意的是，实际申请的内存池可用内存为(capacity / blockSize + 1) * blockSize, (capacity % blockSize > 0)
 * <p>
 * ******************
 */
public abstract class AbstractMemPool<T> {
    protected MemBlock<T> head = null;
    protected int blockSize = 0;
    protected int capacity = 0;

    abstract protected MemBlock<T> createBlock();

    protected AbstractMemPool(int capacity, int blockSize) {
        this.capacity = capacity;
        this.blockSize = blockSize;
        // Clamps the sizes so that blockSize is at least 4096 and capacity is at least one block.
        if (this.blockSize < 4 * 1024) {
            this.blockSize = 4 * 1024;
        }
        if (this.capacity < this.blockSize) {
            this.capacity = this.blockSize;
        }
        preallocate();
    }

    public int getBlockSize() {
        return blockSize;
    }

    public int getFreeCount() {
        int num = 0;
        MemBlock<T> b = head;
        while (b != null) {
            // Adds up the sizes of the blocks now on the free list, not the number of blocks.
            num += b.getSize();
            b = b.getNext();
        }
        return num;
    }

    public MemBlock<T> acquire() {
        return pollBlock();
    }

    private void preallocate() {
        // Rounds up, so capacity 10000 with blockSize 4096 gives 2 + 1 = 3 blocks.
        int numBlocks = capacity / blockSize + ((capacity % blockSize > 0) ? 1 : 0);
        for (int i = 0; i < numBlocks; ++i) {
            // createBlock runs inside the base constructor, before a subclass's own field
            // initializers.
            release(createBlock());
        }
    }

    public boolean release(MemBlock<T> block) {
        if (block == null) {
            return false;
        }
        if (head == null) {
            head = block;
        } else {
            block.setNext(head);
            head = block;
        }
        return true;
    }

    public MemBlock<T> pollBlock() {
        MemBlock<T> block = null;
        if (head == null) {
            return null;
        }
        MemBlock<T> next = head.getNext();
        block = head;
        // Detaching next stops the returned block from still pointing into the free list.
        block.setNext((MemBlock<T>) null);
        head = next;
        return block;
    }
}
