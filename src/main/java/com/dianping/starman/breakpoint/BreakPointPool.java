/*
 * Recycles BreakPointInfo objects through a free list capped at 10, guarded by a lock on the class
 * object; acquire creates a new instance when the list is empty.
 */
package com.dianping.starman.breakpoint;

import java.util.LinkedList;

public class BreakPointPool {

    static {
        com.meituan.android.paladin.b.a("aec51efcc70c367444eb93f6bd7cb6d6");
    }

    private LinkedList<BreakPointInfo> freeTasks = new LinkedList<>();

    private static volatile BreakPointPool instance;

    private BreakPointPool() {

    }

    public static BreakPointPool getInstance() {
        if (instance == null) {
            synchronized (BreakPointPool.class) {
                if (instance == null) {
                    instance = new BreakPointPool();
                }
            }
        }
        return instance;
    }

    public BreakPointInfo acquire() {
        BreakPointInfo task = null;
        synchronized (BreakPointPool.class) {
            if (!freeTasks.isEmpty()) {
                task = freeTasks.poll();
            }
        }
        if (task == null) {
            task = new BreakPointInfo();
        }
        return task;
    }

    public void release(BreakPointInfo info) {
        if (info == null) {
            return;
        }
        // Cleared before pooling so the next acquire gets a blank record. Once 10 are held,
        // further objects are dropped. push and poll both work at the head, so the most recently
        // released object is reused first.
        info.recycle();
        synchronized (BreakPointPool.class) {
            if (freeTasks.size() < 10) {
                freeTasks.push(info);
            }
        }
    }

}
