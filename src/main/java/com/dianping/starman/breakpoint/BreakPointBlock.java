/*
 * One segment of a download. Its start offset, total length and index are fixed at construction,
 * while its current position is set separately through setCurrentPosition.
 */
package com.dianping.starman.breakpoint;

import com.meituan.android.paladin.b;

public class BreakPointBlock {
    static {
        b.a("29a77a9a98e43d5766c9f9012a594220");
    }

    private final long startOffset;
    private final long totalLength;
    private final int index;
    /**
     * Stays 0, not startOffset, until setCurrentPosition is called.
     */
    private long currentPosition;

    public BreakPointBlock(long start, long totalLength, int index) {
        this.startOffset = start;
        this.totalLength = totalLength;
        this.index = index;
    }

    public void setCurrentPosition(long currentPosition) {
        this.currentPosition = currentPosition;
    }

    public int getIndex() {
        return index;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }
}
