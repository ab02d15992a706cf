package com.sankuai.xm.threadpool;

/**
 * The thread pool the SDK's extension points run work on.
 */
public interface ThreadPool {
    void runOnIOThread(Runnable r);

    /** Tasks given the same thread id run one after another, in order. */
    void runOnQueueThread(int threadId, Runnable r);
}
