package com.dianping.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 *
 * 用于缓存请求返回的byte[]
 * 缓存的总字节不超过构造时指定的最大容量
 *
 */
public class ByteArrayPool {
    /** The buffer pool, sorted at all times on buffer length. */
    private List<byte[]> bySizeList;
    /** The buffer pool, sorted at all times on recency of use. */
    private List<byte[]> lruList;

    /** The current size of the buffer pool, in bytes.
     * 缓冲池当前总字节数 */
    private int currentSize;

    /** The maximum size of the buffer pool, in bytes.
     * 缓存池最大容量，单位是byte
     */
    private final int maxSize;

    protected static final Comparator<byte[]> SIZE_COMPARATOR;

    static {
        com.meituan.android.paladin.b.a("d3e450f08c4e727e2c7b7e35bc34b30e");
        SIZE_COMPARATOR = new Comparator<byte[]>() {
            public int compare(byte[] lhs, byte[] rhs) {
                // Array lengths are non-negative, so this subtraction cannot overflow.
                return lhs.length - rhs.length;
            }
        };
    }

    /**
     * Constructor.
     * @param maxSizeInBytes
     *      The maximum size of the pool, in bytes.
     */
    public ByteArrayPool(int maxSizeInBytes) {
        lruList = new LinkedList<byte[]>();
        bySizeList = new ArrayList<byte[]>(64);
        this.currentSize = 0;
        maxSize = maxSizeInBytes;
    }

    /**
     * Returns a buffer from the pool if one is available in the requested size,
     * or allocates a new one if a pooled one is not available.
     *
     * @param len the minimum length, in bytes, of the requested buffer. The returned buffer may be longer than len.
     *
     * @return a byte[] buffer is ready for use.
     */
    public synchronized byte[] get(int len) {
        // bySizeList is kept ascending, so the first hit is the smallest pooled buffer of at least
        // len. It may be longer than len and still holds its old contents.
        for (int i = 0; i < bySizeList.size(); i++) {
            byte[] buf = bySizeList.get(i);
            if (buf.length >= len) {
                currentSize -= buf.length;
                bySizeList.remove(i);
                lruList.remove(buf);
                return buf;
            }
        }
        // A freshly allocated buffer is not counted in currentSize until it is released.
        return new byte[len];
    }

    /**
     * Returns a buffer to the pool, throwing away old buffers if the pool would exceed its allotted size.
     * @param buf the buffer to return to the pool.
     *
     * 释放字节数组(只对长度不大于maxSize的数组才有用)
     */
    public synchronized void release(byte[] buf) {
        // A buffer bigger than maxSize could never stay in the pool, so it is not added.
        if (buf == null || buf.length > maxSize) {
            return;
        }
        //将最新使用的buf添加到lruList的末尾
        lruList.add(buf);
        int pos = Collections.binarySearch(bySizeList, buf, SIZE_COMPARATOR);
        if (pos < 0) {
            // binarySearch returns -(insertion point)-1 on a miss. For example, -3 becomes index
            // 2, which keeps bySizeList sorted.
            pos = -pos - 1;
        }
        //将buf按照byte[]长度添加至bySizeList合适的位置
        bySizeList.add(pos, buf);

        currentSize += buf.length;
        trimToSize();
    }

    private synchronized void trimToSize() {
        // lruList is in release order, so the oldest released buffer is evicted first. Removal
        // compares arrays by reference.
        while (currentSize > maxSize) {
            //移去lruList中第一个元素（这是最近最少使用的，也是最容易被清除的）
            byte[] buf = lruList.remove(0);
            //从bySizeList移除buf
            bySizeList.remove(buf);
            //缓存的字节数减少
            currentSize -= buf.length;
        }
    }
}
