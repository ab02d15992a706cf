/*
 * Tracks one pending timeout per (linkId, id) pair by scheduling a task on the shared TaskQueue
 * and recording the returned timer id in a list. When the timer fires, the task drops its record
 * and reports the pair to TaskQueue.onTimeout; removeTimeout and removeLinkTimeouts cancel timers
 * and drop records before they fire. Every method that touches the list is synchronized on this
 * instance, and Java locks are reentrant, so addTimeout can call findTimer and storeTimer while it
 * holds the lock.
 */
package com.sankuai.xm.login.net;

import com.meituan.android.paladin.b;
import com.sankuai.xm.login.ImLogger;
import com.sankuai.xm.login.net.taskqueue.base.Task;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 超时消息管理
 */
public class TimeoutManager {
    /**
     * Links a (linkId, id) pair to the timer id from TaskQueue.schedule, which is needed later to
     * cancel that timer.
     */
    private static class TimeoutEntry {
        private int linkId = 0;
        private int id = 0;
        private long timerId = 0;
    }

    static {
        b.a("88ccf058c4900a0dbad50ef0e343026f");
    }

    public TimeoutManager(TaskQueue taskQueue) {
        this.taskQueue = taskQueue;
    }

    /**
     * 查找是否已经添加Timer
     *
     * @param linkId
     * @param id
     * @return 定时器id，不存在时返回-1
     */
    public synchronized long findTimer(final int linkId, int id) {
        // Linear scan where the first match wins; while addTimeout keeps pairs unique, that is the
        // only match.
        for (int i = 0; i < timeouts.size(); i++) {
            TimeoutEntry entry = timeouts.get(i);
            if (entry.id == id && entry.linkId == linkId) {
                return entry.timerId;
            }
        }
        return -1;
    }

    /**
     * 添加超时监听，同一linkId和id已存在定时器时不重复添加
     *
     * @param linkId   linkid
     * @param id
     * @param timeout  超时时间
     */
    public synchronized void addTimeout(final int linkId, final int id, int timeout) {
        // A second call for the same pair before it fires or is removed keeps the first timer and
        // its deadline, and the new timeout value is ignored.
        if (findTimer(linkId, id) != -1) {
            ImLogger.logInfo("TimerManager::addTimeout:: timer exist for link id / id = " + linkId + " / " + id,
                    new Object[0]);
        } else {
            long timerId = taskQueue.schedule(new Task() {

                // 超时触发：移除记录并通知任务队列
                @Override
                public void run() {
                    // The record is dropped before onTimeout, so the pair counts as free again and
                    // a later addTimeout for it can schedule a new timer.
                    removeEntry(linkId, id);
                    taskQueue.onTimeout(linkId, id);
                }

            }, timeout, false);
            // A timer id of -1 from schedule is never stored, so findTimer keeps reporting the
            // pair as absent.
            if (timerId != -1) {
                storeTimer(linkId, id, timerId);
            }
        }
    }

    /**
     * 移除制定linkid的所有超时任务
     *
     * @param linkId
     */
    public synchronized void removeLinkTimeouts(int linkId) {
        Iterator<TimeoutEntry> iter = timeouts.iterator();
        while (iter.hasNext()) {
            TimeoutEntry entry = iter.next();
            if (entry.linkId == linkId) {
                long timerId = entry.timerId;
                taskQueue.cancel(timerId);
                iter.remove();
            }
        }
    }

    /**
     * 移除指定linkid的指定id的超时监听
     *
     * @param linkId
     * @param id
     */
    public synchronized void removeTimeout(int linkId, int id) {
        Iterator<TimeoutEntry> iter = timeouts.iterator();
        while (iter.hasNext()) {
            TimeoutEntry entry = iter.next();
            if (entry.linkId == linkId && entry.id == id) {
                long timerId = entry.timerId;
                taskQueue.cancel(timerId);
                iter.remove();
            }
        }
    }

    // 存储指定linkId指定id的定时器
    private synchronized void storeTimer(final int linkId, final int id, long timerId) {
        TimeoutEntry entry = new TimeoutEntry();
        entry.linkId = linkId;
        entry.id = id;
        entry.timerId = timerId;
        timeouts.add(entry);
    }

    /**
     * Removes the record without cancelling, because it runs from inside the firing task itself.
     */
    private synchronized void removeEntry(final int linkId, final int id) {
        Iterator<TimeoutEntry> iter = timeouts.iterator();
        while (iter.hasNext()) {
            TimeoutEntry entry = iter.next();
            if (entry.linkId == linkId && entry.id == id) {
                iter.remove();
            }
        }
    }

    private TaskQueue taskQueue = null;
    private LinkedList<TimeoutEntry> timeouts = new LinkedList<>();
}
