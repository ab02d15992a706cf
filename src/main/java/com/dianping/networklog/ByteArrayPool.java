/*
 * Recycles byte arrays up to a total byte budget. Each pooled array sits in two lists: fifoQueue
 * keeps arrival order for evicting the oldest, and sortedBuffers keeps length order so take can
 * find the smallest array that fits. totalSize tracks the bytes held, and all three change only
 * under the instance lock.
 */
package com.dianping.networklog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ByteArrayPool {
    protected static final Comparator<byte[]> LENGTH_COMPARATOR;
    private List<byte[]> fifoQueue = new LinkedList<>();
    private final int maxSize;
    private List<byte[]> sortedBuffers = new ArrayList<>(64);
    private int totalSize = 0;

    static {
        com.meituan.android.paladin.b.a("3a5c621d39a1e5d66c18634b10154b10");
        LENGTH_COMPARATOR = new Comparator<byte[]>() {
            @Override
            public int compare(byte[] bArr, byte[] bArr2) {
                return bArr.length - bArr2.length;
            }
        };
    }

    public ByteArrayPool(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Drops the oldest arrays until the pool is within budget. For example, with maxSize 100,
     * holding 60 and adding 50 gives 110, so the 60 goes and 50 remains.
     */
    private synchronized void evictOverflow() {
        while (this.totalSize > this.maxSize) {
            byte[] bArr = this.fifoQueue.remove(0);
            this.sortedBuffers.remove(bArr);
            this.totalSize -= bArr.length;
        }
    }

    public synchronized void put(byte[] bArr) {
        if (bArr != null) {
            if (bArr.length <= this.maxSize) {
                this.fifoQueue.add(bArr);
                int binarySearch = Collections.binarySearch(this.sortedBuffers, bArr, LENGTH_COMPARATOR);
                if (binarySearch < 0) {
                    // A miss returns -(insertion point) - 1, so -(-3) - 1 = 2 places length 10
                    // between 8 and 16 in [4, 8, 16].
                    binarySearch = -binarySearch;
                    binarySearch--;
                }
                this.sortedBuffers.add(binarySearch, bArr);
                this.totalSize += bArr.length;
                evictOverflow();
            }
        }
    }

    /**
     * The returned array may be longer than size and keeps its old contents. A freshly allocated
     * array is not counted in totalSize.
     */
    public synchronized byte[] take(int size) {
        for (int index = 0; index < this.sortedBuffers.size(); index++) {
            byte[] bArr = this.sortedBuffers.get(index);
            if (bArr.length >= size) {
                this.totalSize -= bArr.length;
                this.sortedBuffers.remove(index);
                this.fifoQueue.remove(bArr);
                return bArr;
            }
        }
        return new byte[size];
    }
}
