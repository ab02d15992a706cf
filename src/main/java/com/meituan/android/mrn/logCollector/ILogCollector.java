package com.meituan.android.mrn.logCollector;

/**
 * A worker that collects a log while it works; getLog gives what it collected (a file, say).
 */
public interface ILogCollector<T> extends IWorker {

    T getLog();
}
