/*
 * Installs an uncaught-exception handler for the whole process and remembers the handler it
 * replaced. On a crash it builds a log with ReadFileUtil and hands it to the Reporter, then
 * searches the cause chain for OutOfMemoryError. On OOM it recreates an "out_of_memory" marker
 * file in the app's files directory and kills the process. Otherwise it forwards to the previous
 * handler, unless the HandlerException callback declines. register must run before any crash,
 * because uncaughtException reads the reporter and application it stores.
 */
package com.dianping.jue;

import android.app.Application;
import android.os.Process;

import com.dianping.anr.ReadFileUtil;
import com.dianping.core.Reporter;

import java.io.File;
import java.lang.Thread.UncaughtExceptionHandler;

public class JUECatcher implements UncaughtExceptionHandler {

    public static UncaughtExceptionHandler oldHandler;
    public Application crashApplication;
    public Reporter reporter;
    /**
     * Static but assigned through an instance in register, so the value from the most recent
     * register call is shared by all instances.
     */
    private static HandlerException handlerException = null;

    public void register(Application application, HandlerException exception, Reporter reporter) {
        UncaughtExceptionHandler exceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // On a second register, the default handler would already be this catcher, so skipping
        // keeps oldHandler on the earlier handler and the handler is never installed twice.
        if (oldHandler == null) {
            //防止reset
            oldHandler = exceptionHandler;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
        this.crashApplication = application;
        this.handlerException = exception;
        this.reporter = reporter;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String log = ReadFileUtil.getCrashLog(ex);
        reporter.report(thread, log);
        boolean isOOM = false;
        try {
            isOOM = hasOutOfMemoryError(ex);
            if (isOOM) {
                File file = new File(crashApplication.getFilesDir(), "out_of_memory");
                // Deleting first makes createNewFile produce a fresh file even when a marker from
                // an earlier OOM is still present.
                file.delete();
                file.createNewFile();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Runs in finally so the process is still killed, or the crash forwarded, even when
            // writing the marker file throws.
            if (isOOM) {
                Process.killProcess(Process.myPid());
            } else if ((handlerException == null || (handlerException != null && handlerException.handlerExceptionAble())) && oldHandler != null) {
                oldHandler.uncaughtException(thread, ex);
            }
        }
    }

    /**
     * 遍历第i层异常，看看是否有OutOfMemoryError异常
     *
     * @param e
     * @return true有OutOfMemoryException异常
     */
    public static boolean hasOutOfMemoryError(Throwable e) {
        if (e == null) {
            return false;
        }

        Throwable lastCauseException = e.getCause();
        int maxUnwrapDepth = 15;

        // Checks at most 15 levels and stops early at a null or self-referencing cause. For a
        // RuntimeException caused by an OutOfMemoryError, the first pass moves to the cause and
        // the second returns true.
        for (int i = 0; i < maxUnwrapDepth; ++i) {
            if (e instanceof OutOfMemoryError) {
                return true;
            } else if (lastCauseException == null || lastCauseException == e) {
                return false;
            } else {
                e = lastCauseException;
                lastCauseException = e.getCause();
            }
        }

        // Reached only when the chain is longer than 15 levels without an OOM in those levels.
        return false;
    }

    public interface HandlerException {

        boolean handlerExceptionAble();

    }

}
