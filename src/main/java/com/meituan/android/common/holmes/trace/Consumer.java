/*
 * Runs one background thread that writes batches of trace logs to TraceDBManager and then signals
 * that a task is complete. dispatch queues a ConsumerData and wakes the thread if it has announced
 * that it is waiting. The thread polls batches one by one and inserts them. For task type 2 it
 * then releases the crash latch in TraceDelegate, and for type 3 it notifies the task by id. The
 * loop ends once TraceDelegate reports that it is no longer running; quit empties the queue and
 * wakes the thread so it can see this.
 */
package com.meituan.android.common.holmes.trace;

import android.os.Process;

import com.meituan.android.common.holmes.Holmes;
import com.meituan.android.common.holmes.bean.TraceLog;
import com.meituan.android.common.holmes.db.TraceDBManager;
import com.meituan.android.paladin.b;
import com.sankuai.android.jarvis.Jarvis;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 消费者
 */
public class Consumer {
    static {
        b.a("746753989e3941362f6e15d12c0ab879");
    }
    private volatile ConcurrentLinkedQueue<ConsumerData> consumerQueue = new ConcurrentLinkedQueue<ConsumerData>();

    private final Object lock = new Object();
    /**
     * Set by the worker just before it may wait and cleared by objNotify, so a notify is sent only
     * when a wait may be pending.
     */
    private AtomicBoolean isWaiting = new AtomicBoolean(false);

    public Consumer() {
        Thread thread = Jarvis.a("Holmes-Consumer", new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                while (true) {
                    try {
                        if (consumerQueue.isEmpty()) {
                            synchronized (lock) {
                                try {
                                    if (Holmes.isDebug()) {
                                        System.out.println("[holmes -- Consumer] 没活干了，休息一会 ^-^ ");
                                    }
                                    isWaiting.set(true);
                                    // Re-checked under the lock: a batch offered before isWaiting
                                    // was set got no notify, but it is seen here, so the worker
                                    // does not sleep with work queued.
                                    if (consumerQueue.isEmpty() && TraceDelegate.getInstance().isRun()) {
                                        lock.wait();
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Checked after every wake-up; if tracing still runs, an empty queue just
                        // leads to another wait.
                        if (!TraceDelegate.getInstance().isRun()) {
                            break;
                        }

                        // May be null after a wake-up with nothing queued, such as the one from
                        // quit.
                        ConsumerData consumerData = consumerQueue.poll();
                        if (consumerData != null) {
                            Collection<TraceLog> traceData = consumerData.getTraceLogs();
                            try {
                                // Insert failures are printed, and the task signal below is still
                                // sent.
                                TraceDBManager.getInstance().insert(traceData);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }

                            // Plain batches keep type 0, and other types such as 4 need no further
                            // signal.
                            switch (consumerData.getTaskType()) {
                                case 2:
                                    TraceDelegate.getInstance().notifyCrashCountDownLatch();
                                    break;
                                case 3:
                                    int taskId = consumerData.getTaskId();
                                    TraceDBManager.getInstance().notifyTask(taskId);
                                    break;
                            }
                        }
                    } catch (Throwable t) {

                    }
                }
            }
        });
        thread.start();
    }

    /**
     * The collection is kept by reference, not copied; with a null taskInfo, the type and id stay
     * 0.
     */
    public void dispatch(Collection<TraceLog> consumer, TraceLog taskInfo) {
        ConsumerData data = new ConsumerData(consumer);
        if (taskInfo != null) {
            data.setTaskType(taskInfo.taskType);
            data.setTaskId(taskInfo.taskId);
        }

        consumerQueue.offer(data);
        objNotify();
    }

    /**
     * Queued batches are dropped unwritten, and their task signals are never sent.
     */
    public void quit() {
        consumerQueue.clear();
        objNotify();
    }

    private void objNotify() {
        // compareAndSet lets only one caller notify per wait, and skips the lock entirely while
        // the worker is busy.
        if (isWaiting.compareAndSet(true, false)) {
            synchronized (lock) {
                lock.notify();
                if (Holmes.isDebug()) {
                    System.out.println("[holmes -- Consumer] 别懒了，来活了....");
                }
            }
        }
    }

    public static class ConsumerData {

        private Collection<TraceLog> traceLogs;
        private int taskType;
        private int taskId;

        public ConsumerData(Collection<TraceLog> traceLogs) {
            this.traceLogs = traceLogs;
        }

        public Collection<TraceLog> getTraceLogs() {
            return traceLogs;
        }

        public void setTaskType(int taskType) {
            this.taskType = taskType;
        }

        public int getTaskType() {
            return taskType;
        }

        public void setTaskId(int taskId) {
            this.taskId = taskId;
        }

        public int getTaskId() {
            return taskId;
        }
    }
}
