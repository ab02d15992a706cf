/*
 * Each call formats its message, turns the tag into a name, and prints the line to logcat. When a
 * log folder is set, it then appends a timestamped copy to that day's file under a lock on the
 * class. Every public level method funnels into write, so logcat output and the file always get
 * the same text.
 */
package com.sankuai.xm.log;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's log: each line goes to logcat and, once a log folder is set (setLogDir), is appended
 * as plain text to logs_yyyyMMdd.txt in it. A tag may be a string, a class or an object (its
 * class names it); a message with arguments is a String.format pattern.
 */
public class Logger {
    /**
     * Volatile so that a folder set on one thread is seen by writers on other threads. write reads
     * it only once per call.
     */
    private static volatile String logDir;

    public static void setLogDir(String dir) {
        logDir = dir;
    }

    public static String getLogDir() {
        return logDir;
    }

    /** The lines are written as plain text. */
    public static boolean isEncrypted() {
        return false;
    }

    /** No log service here: logs are zipped and uploaded from the log folder. */
    public static boolean useLogService() {
        return false;
    }

    /** Only a log service uploads by key; with none this writes a note of the request. */
    public static void upload(String key) {
        // No upload happens here; the request is only recorded as an INFO line tagged "log".
        write(Log.INFO, "log", "upload requested: " + key, null);
    }

    public static void verbose(Object tag, String msg, Object... args) {
        write(Log.VERBOSE, tag, format(msg, args), null);
    }

    public static void debug(Object tag, String msg, Object... args) {
        write(Log.DEBUG, tag, format(msg, args), null);
    }

    public static void info(Object tag, String msg, Object... args) {
        write(Log.INFO, tag, format(msg, args), null);
    }

    public static void log(Object tag, String msg, Object... args) {
        write(Log.INFO, tag, format(msg, args), null);
    }

    public static void warn(Object tag, String msg, Object... args) {
        write(Log.WARN, tag, format(msg, args), null);
    }

    public static void error(Object tag, String msg, Object... args) {
        write(Log.ERROR, tag, format(msg, args), null);
    }

    public static void error(Object tag, Throwable t, String msg, Object... args) {
        write(Log.ERROR, tag, format(msg, args), t);
    }

    public static void exception(Object tag, Throwable t) {
        write(Log.ERROR, tag, "", t);
    }

    public static void exception(Object tag, Throwable t, String msg, Object... args) {
        write(Log.ERROR, tag, format(msg, args), t);
    }

    public static void logException(Object tag, Throwable t) {
        exception(tag, t);
    }

    /**
     * The one-letter forms pass no arguments, so format returns msg untouched and a "%" in it is
     * never read as a pattern.
     */
    public static void v(Object tag, String msg) {
        verbose(tag, msg);
    }

    public static void d(Object tag, String msg) {
        debug(tag, msg);
    }

    public static void i(Object tag, String msg) {
        info(tag, msg);
    }

    public static void w(Object tag, String msg) {
        warn(tag, msg);
    }

    public static void e(Object tag, String msg) {
        error(tag, msg);
    }

    /**
     * A null message gives "". A message with no arguments is returned as it is. A pattern that
     * does not fit its arguments, such as "%d users" with "x", makes String.format throw, and the
     * raw "%d users" is returned instead.
     */
    static String format(String msg, Object... args) {
        if (msg == null) {
            return "";
        }
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(Locale.US, msg, args);
        } catch (Exception e) {
            return msg;
        }
    }

    /**
     * A null tag becomes "xm", a String is used as it is, and Logger.class gives "Logger". Any
     * other object is named by its class's simple name, which is empty for an anonymous class.
     */
    static String tagOf(Object tag) {
        if (tag == null) {
            return "xm";
        } else if (tag instanceof String) {
            return (String) tag;
        } else if (tag instanceof Class) {
            return ((Class<?>) tag).getSimpleName();
        }
        return tag.getClass().getSimpleName();
    }

    static void write(int priority, Object tag, String msg, Throwable t) {
        String name = tagOf(tag);
        // The stack trace follows on new lines, so one entry can span several lines in the file.
        String text = t == null ? msg : msg + "\n" + stackTrace(t);
        Log.println(priority, name, text);
        // Read into a local once, so a folder change during the call cannot split this line
        // between a null and a path.
        String dir = logDir;
        if (TextUtils.isEmpty(dir)) {
            return;
        }
        Date now = new Date();
        // The file name comes from this call's date in the default time zone, so a new file starts
        // each day. A new SimpleDateFormat is made per call because that class is not thread-safe.
        File file = new File(dir, "logs_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".txt");
        // Serializes the directory creation and the appends across threads, so lines from
        // concurrent calls do not interleave within one file.
        synchronized (Logger.class) {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)
                        + " " + name + " " + text + "\n");
            } catch (IOException e) {
                // A failed write is reported only to logcat, never back through write, so it
                // cannot recurse.
                Log.w("xm", "log file write failed: " + e);
            }
        }
    }

    private static String stackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
