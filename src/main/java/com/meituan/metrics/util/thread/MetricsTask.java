/*
 * A task ThreadManager runs: run just calls the subclass's execute.
 */
package com.meituan.metrics.util.thread;

public abstract class MetricsTask implements Runnable {

    public abstract void execute();

    @Override
    public void run() {
        execute();
    }
}
