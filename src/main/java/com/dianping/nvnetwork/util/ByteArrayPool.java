/*
 * Keeps released byte arrays for reuse, capped by total bytes. Each held array sits in two lists:
 * a release-order list that picks which array to evict, and a length-sorted list that finds the
 * smallest array that fits. All public methods are synchronized, so both lists and currentSize
 * change together.
 */
package com.dianping.nvnetwork.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ByteArrayPool {

    static {
        com.meituan.android.paladin.b.a("0e004fdf00dd4a6734311c9f54c387ea");
    }

    /**
     * Caps both the total bytes held and the length of any single array that release will accept.
     */
    private final int maxSize;
    // 以插入顺序来放置的，第二个list是按照大小排序的
    private List<byte[]> insertionOrder = new LinkedList<>();
    private List<byte[]> sizeSorted = new ArrayList<byte[]>(64);
    /**
     * Sum of the lengths of the arrays now held. It excludes arrays handed out by acquire.
     */
    private int currentSize = 0;

    protected static final Comparator<byte[]> SIZE_COMPARATOR = new Comparator<byte[]>() {
        public int compare(byte[] lhs, byte[] rhs) {
            return lhs.length - rhs.length;
        }
    };

    public ByteArrayPool(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * The list is ascending, so the first array with length >= size is the smallest that fits. It
     * may be longer than asked for and is not cleared. Lists remove arrays by identity, since
     * arrays do not override equals.
     */
    public synchronized byte[] acquire(int size) {
        for (int i = 0; i < sizeSorted.size(); i++) {
            final byte[] buf = sizeSorted.get(i);
            if (buf.length >= size) {
                currentSize -= buf.length;
                sizeSorted.remove(i);
                insertionOrder.remove(buf);
                return buf;
            }
        }
        // 没找到合适的，创建一个新的
        return new byte[size];
    }

    /**
     * Example with maxSize 1000: the pool holds 600 (released first) and 300. Releasing 400 makes
     * the total 1300, so trim evicts the 600 and leaves 700.
     */
    public synchronized void release(byte[] buf) {
        if (buf == null || buf.length > maxSize) {
            return;
        }
        insertionOrder.add(buf);

        // 放到按照大小排序的列表中
        int pos = Collections.binarySearch(sizeSorted, buf, SIZE_COMPARATOR);
        // A negative result encodes the insertion point as -(point) - 1. This decodes it so the
        // list stays sorted by length.
        if (pos < 0) {
            pos = -pos - 1;
        }
        sizeSorted.add(pos, buf);
        currentSize += buf.length;
        trim();
    }

    private synchronized void trim() {
        while (currentSize > maxSize) {
            final byte[] buf = insertionOrder.remove(0);
            sizeSorted.remove(buf);
            currentSize -= buf.length;
        }
    }

}
