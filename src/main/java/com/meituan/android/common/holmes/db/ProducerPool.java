/*
 * Keeps a process-wide pool of reusable TraceLog objects so that recording traces need not
 * allocate each time. fetchTraceLog takes a free object and overwrites its method, thread, process
 * and version fields, or builds a new object when the pool is empty. recycle hands objects back
 * and stops accepting them once the counted size is above OBJECT_POOL_SIZE. The lock-free queue
 * and atomic counter let threads fetch and recycle concurrently. The counter stands in for
 * ConcurrentLinkedQueue.size(), which walks every node.
 */
package com.meituan.android.common.holmes.db;

import android.support.annotation.NonNull;

import com.meituan.android.common.holmes.bean.TraceLog;
import com.meituan.android.paladin.PaladinResources;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class ProducerPool {

    public final static int OBJECT_POOL_SIZE = 1000;
    private ConcurrentLinkedQueue<TraceLog> freeList = new ConcurrentLinkedQueue<>();
    private AtomicInteger size = new AtomicInteger(0);
    /**
     * Process id read once when the singleton is built and stamped on every TraceLog handed out.
     */
    private int pid = android.os.Process.myPid();

    static {
        PaladinResources.register("e8f9b213f0ba6f2fb106b58a8991d125");
    }

    /**
     * 单例模式保证只有一个对象池
     *
     * @return ProducerPool
     */
    public static ProducerPool getInstance() {
        return ProducerPool.SubHolder.INSTANCE;
    }

    /**
     * 获取TraceLog
     *
     * @param methodNumber 方法密文
     * @param thread       执行方法的线程
     * @return TraceLog
     */
    public TraceLog fetchTraceLog(@NonNull String methodNumber, @NonNull Thread thread, String versionName) {
        TraceLog traceLog = freeList.poll();
        if (traceLog != null) {
            // Only these five fields are reset; any other field of a reused object keeps its
            // earlier value.
            traceLog.methodNumber = methodNumber;
            traceLog.threadName = thread.getName();
            traceLog.threadId = thread.getId();
            traceLog.processId = pid;
            traceLog.versionName = versionName;
            size.decrementAndGet();
            return traceLog;
        } else {
            return createObject(methodNumber, thread, versionName);
        }
    }

    /**
     * 创建TraceLog
     *
     * @param methodNumber 方法密文
     * @param thread       执行方法的线程
     * @return TraceLog
     */
    private TraceLog createObject(@NonNull String methodNumber, @NonNull Thread thread, String versionName) {
        return new TraceLog(methodNumber, versionName, pid, thread.getId(), thread.getName());
    }

    /**
     * 回收TraceLog
     *
     * @param traceLog 要回收的TraceLog
     */
    public void recycle(TraceLog traceLog) {
        if (traceLog == null) {
            return;
        }
        // The check uses the counter rather than the queue, and a single recycled object at size
        // 1000 is still accepted, making 1001.
        if (size.get() > OBJECT_POOL_SIZE) {
            return;
        }
        size.incrementAndGet();
        freeList.add(traceLog);
    }

    /**
     * 批量回收TraceLog
     *
     * @param traceLogs TraceLog集合
     */
    public void recycle(Collection<TraceLog> traceLogs) {
        if (traceLogs == null || traceLogs.isEmpty()) {
            return;
        }
        if (size.get() > OBJECT_POOL_SIZE) {
            return;
        }
        size.addAndGet(traceLogs.size());
        freeList.addAll(traceLogs);
    }

    /**
     * Resetting the counter together with emptying the queue keeps the two in step.
     */
    public void clear() {
        freeList.clear();
        size.set(0);
    }

    private static class SubHolder {
        private final static ProducerPool INSTANCE = new ProducerPool();
    }
}
