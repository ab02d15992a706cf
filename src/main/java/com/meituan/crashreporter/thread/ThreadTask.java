package com.meituan.crashreporter.thread;

/**
 * A task run on ThreadManager's background thread.
 */
public abstract class ThreadTask implements Runnable {
}
