/*
 * Collects trace entries from traced threads and turns them into batches for Consumer. trace runs
 * on the caller's thread: it skips blacklisted methods and filtered threads, takes a TraceLog from
 * ProducerPool and offers it to a 6000-entry queue, dropping it when the queue is full. A
 * background thread takes entries, and handle stamps each plain entry with a sequence number and
 * time, feeds it to Checker and buffers it, dispatching the buffer once it passes 600 entries.
 * Control entries from setTaskType and log flush the buffer with their task info; log entries also
 * send the last five buffered entries to TraceDelegate.logLocal.
 */
package com.meituan.android.common.holmes.trace;

import android.os.Process;
import android.support.annotation.NonNull;

import com.meituan.android.common.holmes.Holmes;
import com.meituan.android.common.holmes.bean.TraceLog;
import com.meituan.android.common.holmes.db.ProducerPool;
import com.meituan.android.paladin.b;
import com.sankuai.android.jarvis.Jarvis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 生产者
 */
public class Producer {
    static {
        b.a("eac26d5871f38f394d76d694c236c50c");
    }

    /**
     * Static, so sequence numbers increase across every Producer instance.
     */
    private static AtomicLong INDEX_GENERATOR = new AtomicLong();
    private List<TraceLog> traceLogList = null;

    private List<TraceLog> logTempList = null;
    private Checker checker = new Checker();

    private Consumer consumer;
    /**
     * Trace entries and control entries share this capacity, so setTaskType and log return false
     * when it is full.
     */
    private LinkedQueue<TraceLog> productQueue = new LinkedQueue<>(6000);

    public Producer() {
        traceLogList = new LinkedList<>();
        consumer = new Consumer();
        make();
    }

    private void make() {
        Thread thread = Jarvis.a("Holmes-Producer", new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                while (true) {
                    if (!TraceDelegate.getInstance().isRun()) {
                        break;
                    }

                    TraceLog traceLog = null;

                    try {
                        // An interrupt is reported to TraceDelegate and the loop goes on.
                        traceLog = productQueue.take();
                    } catch (Throwable t) {
                        TraceDelegate.getInstance().error(t, false);
                    }

                    if (traceLog != null) {
                        handle(traceLog);
                    }
                }
            }
        });

        thread.start();
    }

    private static final int LOG_ATTACH_COUNT = 5;

    /**
     * Synchronized with clear, which empties traceLogList under the same lock.
     */
    private synchronized void handle(TraceLog traceLog) {
        if (traceLog == null) {
            return;
        }
        if (traceLogList == null) {
            return;
        }
        try {
            // A taskType above 0 marks a control entry; 0 or less means an ordinary trace entry.
            if (traceLog.taskType > 0) {
                if (traceLog.taskType == 4) {
                    if (logTempList == null) {
                        logTempList = new ArrayList<>();
                    }
                    TraceLog logTrace = null;
                    int traceSize = traceLogList.size();
                    String tag = traceLog.tag;
                    if (traceSize > 0) {
                        // Takes at most the last five entries: with 8 buffered, indices 3 to 7;
                        // with 3 buffered, all of them.
                        if (traceSize > LOG_ATTACH_COUNT) {
                            for (int i = traceSize - LOG_ATTACH_COUNT; i < traceSize; i++) {
                                logTrace = traceLogList.get(i);
                                if (logTrace != null) {
                                    // The tag is set on the buffered objects themselves, so they
                                    // keep it when they are dispatched below.
                                    logTrace.tag = tag;
                                    logTempList.add(logTrace);
                                }
                            }
                        } else {
                            for (TraceLog item : traceLogList) {
                                if (item == null) {
                                    continue;
                                }
                                item.tag = tag;
                                logTempList.add(item);
                            }
                        }
                    }

                    // Log entries get their sequence number and time when they are handled, not
                    // when they are created.
                    traceLog.seq = INDEX_GENERATOR.incrementAndGet();
                    traceLog.time = System.currentTimeMillis();
                    logTempList.add(traceLog);
                    TraceDelegate.getInstance().logLocal(traceLog.tag, logTempList);
                    if (logTempList != null) {
                        // Cleared after each call so the list can be reused for the next log
                        // entry.
                        logTempList.clear();
                    }
                }
                // Every control entry, type 4 included, flushes the buffer even when it is empty
                // and rides along as taskInfo; a new list follows because Consumer keeps the
                // dispatched one.
                dispatch(traceLogList, traceLog);
                traceLogList = new LinkedList<>();
            } else {
                traceLog.seq = INDEX_GENERATOR.incrementAndGet();
                traceLog.time = System.currentTimeMillis();
                if (Holmes.getStrategy().useChecker()) {
                    checker.add(traceLog);
                }
                traceLogList.add(traceLog);
                // Dispatched once the buffer holds 601 entries.
                if (traceLogList.size() > 600) {
                    dispatch(traceLogList);
                    traceLogList = new ArrayList<>(600);
                }
            }
        } catch (Throwable t) {
            TraceDelegate.getInstance().error(t, false);
        }
    }

    private void dispatch(Collection<TraceLog> traceData) {
        consumer.dispatch(traceData, null);
    }

    private void dispatch(Collection<TraceLog> traceData, TraceLog taskInfo) {
        consumer.dispatch(traceData, taskInfo);
    }

    /**
     * thread must not be null, since its name is read. The blacklist and thread-name checks come
     * before a TraceLog is fetched, so skipped calls fetch nothing.
     */
    public void trace(@NonNull String mn, Thread thread, String subInfo) {
        if (!TraceDelegate.getInstance().isRun()) {
            return;
        }

        if (checker.checkMethod(mn)) {
            return;
        }

        if (checker.checkThread(thread.getName())) {
            return;
        }

        TraceLog traceObj = ProducerPool.getInstance().fetchTraceLog(mn, thread, subInfo);

        // A full queue drops the entry; only debug mode prints a notice.
        if (!productQueue.offer(traceObj)) {
            if(Holmes.isDebug()){
                System.err.println("[holmes -- Producer] 丢数据了.............. ");
            }
        }
    }

    public Set<String> getBlackSet() {
        if (checker != null) {
            return checker.getBlackSet();
        }
        return null;
    }

    /**
     * Drops queued batches, empties the buffer, stops Checker's executor and clears ProducerPool;
     * the producer thread keeps looping until TraceDelegate stops running.
     */
    public void clear() {
        if (consumer != null) {
            consumer.quit();
        }
        synchronized (this) {
            if (traceLogList != null) {
                traceLogList.clear();
            }
        }
        if (checker != null) {
            checker.shutDown();
        }
        ProducerPool.getInstance().clear();
    }

    public boolean setTaskType(int taskType) {
        return setTaskType(-1, taskType);
    }

    public boolean setTaskType(int taskid, int taskType) {
        // An empty placeholder entry that only carries taskId and taskType; a taskType of 0 or
        // less would be treated as a plain trace entry.
        TraceLog dump = new TraceLog("", "", -1, -1, "");
        dump.taskId = taskid;
        dump.taskType = taskType;
        return productQueue.offer(dump);
    }

    public boolean log(String tag, String log, String metric, Thread thread) {
        // taskType 4 routes this entry to the local-log branch of handle, which sends it with
        // recent entries to logLocal under this tag.
        TraceLog dump = new TraceLog(log, metric, Process.myPid(), thread.getId(), thread.getName());
        dump.taskId = -1;
        dump.localLog = true;
        dump.taskType = 4;
        dump.tag = tag;
        return productQueue.offer(dump);
    }
}
