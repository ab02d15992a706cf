package com.meituan.snare.core;

/** Told of a native crash: the signal, the crashed thread's name, the reporting thread, and the stacks as a Throwable. */
public interface ExceptionListener {
    void onNativeCrash(int signal, String threadName, Thread thread, Throwable throwable);
}
