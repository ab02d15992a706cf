package com.dianping.resservice;

/**
 * Res服务，有两种： 1，单队列同步依次执行，2，线程池异步并发执行
 * @param <T> taskType
 */

public interface ResService<T extends ResTask> {
    /**
     * SINGLE_SYNC runs tasks one by one; MULTI_ASYNC runs them on a fixed pool.
     */
    enum ResServiceType {
        SINGLE_SYNC,
        MULTI_ASYNC,
    }
}
