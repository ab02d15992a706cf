/*
 * Schedules each Request2 as an HttpUrlConnectionTask on a scheduled pool of three threads. Two
 * maps are kept under the service's lock: pending holds each scheduled task's future so the task
 * can be cancelled, and waitingByMergeKey holds the one not-yet-started task for each merge key. A
 * merged request waits at least its merge time, and a request with the same key that arrives
 * before that task starts is handed to the waiting request's mergeWith and gets no task of its
 * own. A task reports back through onTaskDone, and a failed task may call schedule again to retry.
 */
package com.sankuai.xm.network.httpurlconnection;

import android.content.Context;

import com.sankuai.xm.network.Request2;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs the SDK's HTTP requests on a small pool: at once, after a delay (timeSlice), or again
 * after a retry delay. Requests that share a merge key and are queued within their merge time
 * of one still waiting are folded into it (Request2.mergeWith) instead of being sent.
 */
public class BaseHttpService {
    private static final int POOL_SIZE = 3;

    private ScheduledExecutorService executor;
    private final Map<HttpUrlConnectionTask, ScheduledFuture<?>> pending = new HashMap<>();
    private final Map<String, HttpUrlConnectionTask> waitingByMergeKey = new HashMap<>();

    /**
     * Creates the pool only if there is none yet; executor() does the same on first use, so
     * enqueue also works without init.
     */
    public synchronized void init(Context context) {
        if (executor == null) {
            executor = Executors.newScheduledThreadPool(POOL_SIZE);
        }
    }

    private synchronized ScheduledExecutorService executor() {
        if (executor == null) {
            executor = Executors.newScheduledThreadPool(POOL_SIZE);
        }
        return executor;
    }

    public void enqueue(Request2 request) {
        enqueue(request, 0);
    }

    public synchronized void enqueue(Request2 request, int timeSlice) {
        if (request == null) {
            return;
        }
        if (request.isMerged()) {
            HttpUrlConnectionTask waiting = waitingByMergeKey.get(request.getMergeKey());
            if (waiting != null) {
                waiting.getRequest().mergeWith(request);
                return;
            }
        }
        HttpUrlConnectionTask task = new HttpUrlConnectionTask(this, request);
        // A merged request waits the longer of the two delays. For example, timeSlice 0 and merge
        // time 500 schedule it 500 ms out, and a same-key request enqueued within those 500 ms is
        // folded into it.
        long delay = Math.max(timeSlice, request.isMerged() ? request.getMergeTime() : 0);
        if (request.isMerged()) {
            waitingByMergeKey.put(request.getMergeKey(), task);
        }
        schedule(task, delay);
    }

    public synchronized void schedule(final HttpUrlConnectionTask task, long delayInMs) {
        ScheduledFuture<?> future = executor().schedule(new Runnable() {
            @Override
            public void run() {
                // Taking the service lock here also makes the task wait until schedule has put its
                // future into pending, even when the delay is zero.
                synchronized (BaseHttpService.this) {
                    pending.remove(task);
                    Request2 request = task.getRequest();
                    // The key is cleared only if it still maps to this task, so a newer batch
                    // under the same key is left alone, and a later request starts a new batch.
                    if (request.isMerged() && waitingByMergeKey.get(request.getMergeKey()) == task) {
                        waitingByMergeKey.remove(request.getMergeKey());
                    }
                }
                task.execute();
            }
        }, Math.max(0, delayInMs), TimeUnit.MILLISECONDS);
        pending.put(task, future);
    }

    /** Drops the request's task, whether waiting or running; its result is not delivered. */
    public synchronized void remove(Request2 request) {
        if (request != null && request.getHttpTask() instanceof HttpUrlConnectionTask) {
            cancelTask((HttpUrlConnectionTask) request.getHttpTask());
        }
    }

    public synchronized void cancelTask(HttpUrlConnectionTask task) {
        // The flag stops a running task from delivering its result, while future.cancel(false)
        // keeps a waiting task from starting but does not interrupt one.
        task.cancel();
        ScheduledFuture<?> future = pending.remove(task);
        if (future != null) {
            future.cancel(false);
        }
        Request2 request = task.getRequest();
        if (request.isMerged() && waitingByMergeKey.get(request.getMergeKey()) == task) {
            waitingByMergeKey.remove(request.getMergeKey());
        }
    }

    synchronized void onTaskDone(HttpUrlConnectionTask task) {
        pending.remove(task);
    }
}
