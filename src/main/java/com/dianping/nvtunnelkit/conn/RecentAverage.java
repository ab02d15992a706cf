/*
 * Keeps a running average of the last capacity integers. The sum and count are updated as values
 * arrive, so average() does not need to walk the list.
 */
package com.dianping.nvtunnelkit.conn;

import java.util.LinkedList;

public class RecentAverage {

    static {
        com.meituan.android.paladin.b.a("3f0ab688e4fe21ba0fb8e4aad99d237e");
    }

    private LinkedList<Integer> recentValues;
    private int capacity;
    private int sum = 0;
    private int count = 0;

    public RecentAverage(int recentCount) {
        // Only zero is rejected here.
        if (recentCount == 0) {
            throw new IllegalArgumentException("recent count must be > 0");
        }
        this.capacity = recentCount;
        this.recentValues = new LinkedList<>();
    }

    public synchronized void add(int value) {
        // Once the window is full, the newest value replaces the oldest. For example, with
        // capacity 2, adding 4, 6 and 8 evicts 4 and leaves sum 14 and count 2.
        count++;
        sum += value;
        if (count > capacity) {
            count--;
            int removed = recentValues.removeLast();
            sum -= removed;
        }
        // Newest values go at the head and the oldest are removed from the tail.
        recentValues.addFirst(value);
    }

    public synchronized int average() {
        // Uses integer division, so the values 1 and 2 give 1, and an empty window gives 0.
        return count == 0 ? 0 : sum / count;
    }

}
