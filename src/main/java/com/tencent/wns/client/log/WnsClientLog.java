/*
 * Client-side TraceLogger kept as a lazily created singleton that writes through a FileTracer
 * built from CLIENT_CONFIG. The static v, d, i, w and e shortcuts each fetch the singleton and
 * call trace with level 1, 2, 4, 8 or 16, with or without a Throwable. pack bundles the service
 * and client log files found for one day into a single output file.
 */
package com.tencent.wns.client.log;

import cloudwns.log.TraceLogger;
import cloudwns.tracer.FileTracer;
import cloudwns.tracer.LogFileFinder;

import com.tencent.base.util.LogPacker;

import java.io.File;

public class WnsClientLog extends TraceLogger {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    public static volatile WnsClientLog instance = null;

    public WnsClientLog() {
        super();
        this.fileTracer = new FileTracer(CLIENT_CONFIG);
        // Every constructor call also registers the new object as TraceLogger's instance,
        // including one made outside getInstance.
        TraceLogger.setInstance(this);
        // Runs the preference-change handler once with null arguments at construction, rather than
        // waiting for a change.
        onSharedPreferenceChanged(null, null);
    }

    public static final void d(final String tag, final String msg) {
        WnsClientLog.getInstance().trace(2, tag, msg, null);
    }

    public static final void d(final String tag, final String msg, final Throwable t) {
        WnsClientLog.getInstance().trace(2, tag, msg, t);
    }

    public static final void e(final String tag, final String msg) {
        WnsClientLog.getInstance().trace(16, tag, msg, null);
    }

    public static final void e(final String tag, final String msg, final Throwable t) {
        WnsClientLog.getInstance().trace(16, tag, msg, t);
    }

    // Flushes buffered log entries to the log file.
    public static void ensureLogsToFile() {
        WnsClientLog.getInstance().flush();
    }

    public static WnsClientLog getInstance() {
        if (instance == null) {
            synchronized (WnsClientLog.class) {
                if (instance == null) {
                    instance = new WnsClientLog();
                }
            }
        }
        return instance;
    }

    public static final void i(final String tag, final String msg) {
        WnsClientLog.getInstance().trace(4, tag, msg, null);
    }

    public static final void i(final String tag, final String msg, final Throwable t) {
        WnsClientLog.getInstance().trace(4, tag, msg, t);
    }

    public static boolean packLogs(long yyyyMMdd, File logPathDir, File outFile) {
        return WnsClientLog.getInstance().pack(yyyyMMdd, logPathDir, outFile);
    }

    public static final void v(final String tag, final String msg) {
        WnsClientLog.getInstance().trace(1, tag, msg, null);
    }

    public static final void v(final String tag, final String msg, final Throwable t) {
        WnsClientLog.getInstance().trace(1, tag, msg, t);
    }

    public static final void w(final String tag, final String msg) {
        WnsClientLog.getInstance().trace(8, tag, msg, null);
    }

    public static final void w(final String tag, final String msg, final Throwable t) {
        WnsClientLog.getInstance().trace(8, tag, msg, t);
    }

    public boolean pack(long yyyyMMdd, File logPathDir, File outFile) {
        File service, client;
        // Both lookups use the same day and directory and differ only in config, so service and
        // client logs end up in one pack.
        service = new LogFileFinder(SERVICE_CONFIG).findFile(yyyyMMdd, logPathDir, false);
        client = new LogFileFinder(CLIENT_CONFIG).findFile(yyyyMMdd, logPathDir, false);
        return LogPacker.pack(new File[]{service, client}, outFile);
    }
}
