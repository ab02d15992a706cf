/*
 * Collects items per session and hands them to the subclass in delayed batches. put appends a list
 * to that session's cached list and arms a single one-shot timer task; when the task fires after
 * batchDelayMs, flush clears the task handle, takes every cached list while emptying the cache,
 * and passes them to onFlush. filterUncached lets callers drop items that are still waiting in the
 * cache. All cache and task-handle access is synchronized on the instance, but onFlush runs on the
 * Timer's thread without that lock.
 */
package com.sankuai.xm.im.message.opposite.util;

import com.sankuai.xm.im.session.SessionId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BatchSessionCache<S> {
    /**
     * Pending items per session; entries leave this map only through drainCache, so a session is
     * present from its first put until the next flush.
     */
    private HashMap<SessionId, List<S>> cachedLists;
    private long batchDelayMs;
    private Timer timer;
    /**
     * Non-null while a flush is scheduled, so a burst of puts within batchDelayMs shares one flush
     * instead of arming one task each.
     */
    private TimerTask flushTask = null;

    protected BatchSessionCache(long batchDelayMs) {
        this.cachedLists = new HashMap<>();
        this.batchDelayMs = batchDelayMs;

        timer = new Timer();
        flushTask = null;
    }

    /**
     * 以会话为单位进行处理，这里是放入cache，后续由timer做flush处理
     * @param sessionId 会话id
     * @param list 该会话的信息列表
     * */
    public void put(SessionId sessionId, List<S> list) {
        // Appending before scheduling means the items are already cached by the time any flush
        // task can run.
        appendToCache(sessionId, list);
        scheduleFlush();
    }

    /**
     * 过滤掉已经放入缓存过的信息
     *
     * @param sessionId 会话id
     * @param list 信息列表
     * @return 未加入到缓存中的列表
     * */
    public synchronized List<S> filterUncached(SessionId sessionId, List<S> list) {
        // Without cached items the caller's own list comes back, not a copy, and a null list comes
        // back as null.
        if (sessionId==null || list==null || !cachedLists.containsKey(sessionId)) {
            return list;
        }
        List<S> cachedList = cachedLists.get(sessionId);
        List<S> filteredList = new ArrayList<>();

        for (S s : list) {
            // contains compares by equals and scans the whole cached list for every input item.
            if (cachedList.contains(s)) {
                continue;
            }
            filteredList.add(s);
        }
        return filteredList;
    }

    private synchronized void appendToCache(SessionId sessionId, List<S> list) {
        // Null input is ignored here, but put still arms a flush for it.
        if (sessionId==null || list==null) {
            return;
        }
        if (this.cachedLists.containsKey(sessionId)) {
            List<S> cachedList = this.cachedLists.get(sessionId);
            // Duplicates are kept, so an item put twice before a flush reaches onFlush twice.
            cachedList.addAll(list);
        } else {
            List<S> cachedList = new ArrayList<>();
            cachedList.addAll(list);
            this.cachedLists.put(sessionId, cachedList);
        }
    }

    private synchronized boolean hasPending() {
        for (SessionId sessionId : cachedLists.keySet()) {
            List<S> list = cachedLists.get(sessionId);
            if (list != null && list.size() > 0) {
                return true;
            }
        }
        return false;
    }

    private synchronized Map<SessionId, List<S>> drainCache() {
        Map<SessionId, List<S>> ret = new HashMap<>();

        // The returned map holds the same List objects, while clear removes them from the cache;
        // later puts create fresh lists, so the caller owns what it gets.
        if (cachedLists != null) {
            ret.putAll(cachedLists);
            cachedLists.clear();
        }

        return ret;
    }

    private void flush() {
        // The handle is cleared first so that puts made while onFlush runs can arm a new task.
        cancelFlush();

        onFlush(drainCache());

        // Items may have arrived after the drain; scheduleFlush does nothing if such a put already
        // armed a task.
        if (hasPending()) {
            scheduleFlush();
        }
    }

    private synchronized void scheduleFlush() {
        if (flushTask != null) {
            return;
        }

        flushTask = new TimerTask() {
            @Override
            public void run() {
                flush();
            }
        };

        timer.schedule(flushTask, batchDelayMs);
    }

    private synchronized void cancelFlush() {
        if (flushTask != null) {
            flushTask.cancel();
            flushTask = null;
        }
    }

    /**
     * 实现该接口，对缓存中取出的信息列表进行处理
     *
     * @param sessionIdListMap 会话id + 该会话的信息列表
     * */
    abstract protected void onFlush(Map<SessionId, List<S>> sessionIdListMap);

}
