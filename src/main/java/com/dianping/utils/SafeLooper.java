package com.dianping.utils;

import android.os.Looper;

import com.dianping.util.Log;

/**
 * Keeps the main thread's looper running after a non-fatal exception thrown by one of its
 * messages out of Looper.loop(): the exception is logged and the main thread loops on. Errors and exceptions on other
 * threads go to the handler that was installed before (the crash report).
 */
public class SafeLooper implements Thread.UncaughtExceptionHandler {

    private static SafeLooper installed;

    private final Thread.UncaughtExceptionHandler previous;

    private SafeLooper(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    public static synchronized void install() {
        if (installed == null) {
            installed = new SafeLooper(Thread.getDefaultUncaughtExceptionHandler());
            Thread.setDefaultUncaughtExceptionHandler(installed);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Looper main = Looper.getMainLooper();
        if (ex instanceof Exception && main != null && thread == main.getThread() && leftLoop(ex)) {
            Log.e("SafeLooper", "exception on the main thread, looping on", ex);
            while (true) {
                try {
                    Looper.loop();
                    return;
                } catch (Exception e) {
                    Log.e("SafeLooper", "exception on the main thread, looping on", e);
                } catch (Throwable e) {
                    if (previous != null) {
                        previous.uncaughtException(thread, e);
                    }
                    return;
                }
            }
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }

    // only a loop that the exception has left is started again; one still running is not entered twice
    private static boolean leftLoop(Throwable ex) {
        for (StackTraceElement frame : ex.getStackTrace()) {
            if ("android.os.Looper".equals(frame.getClassName()) && "loop".equals(frame.getMethodName())) {
                return true;
            }
        }
        return false;
    }
}
