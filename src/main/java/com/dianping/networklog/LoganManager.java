/*
 * Keeps the app's log lines in one file per day and uploads the days asked for. write builds each
 * line as a JSON object on the caller's thread. It then hands the line to a single worker thread,
 * which opens the day's file in the protocol and writes to it. flush, upload and the expiry sweep
 * are queued on that same thread, so they run in the order they were called. Every step does
 * nothing until init has set logPath. Every use of the shared date format holds this object's
 * lock.
 */
package com.dianping.networklog;

import android.content.Context;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Logan's store: log lines (JSON, one a line) go off the calling thread to the log protocol
 * (JLoganProtocol), which keeps one encrypted file a day (named by the day's first millisecond)
 * under the app's files dir; files older than the keep time are removed; send uploads the files
 * of the days asked for.
 */
class LoganManager {

    private static final LoganManager INSTANCE = new LoganManager();
    private static final String UPLOAD_PATH = "logan/upload";

    /** The folder the day files are in (set by init). */
    String logPath;

    /** The key the day files are sealed with; the log server holds it too. */
    static final String LOGAN_KEY = "dpmerchant.logan";

    /**
     * There is only one worker thread, so a flush or upload queued after some writes always runs
     * after those writes are done.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final LoganProtocolHandler protocol = new JLoganProtocol();
    /**
     * SimpleDateFormat keeps state while it formats and parses, so every use of it holds this
     * object's lock: the synchronized methods and the block in send.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    static LoganManager getInstance() {
        return INSTANCE;
    }

    synchronized void init() {
        Context context = Logan.getContext();
        // A second call returns without doing anything, and so does a call made before Logan has a
        // context. The setup below therefore runs once, on the first call that finds a context.
        if (context == null || logPath != null) {
            return;
        }
        File dir = new File(context.getFilesDir(), "logan_v1");
        dir.mkdirs();
        logPath = dir.getAbsolutePath();
        // The listener is set before logan_init, so statuses the protocol reports from then on
        // reach Logan's listener.
        protocol.setOnLoganProtocolStatus(new OnLoganProtocolStatus() {
            @Override
            public void loganProtocolStatus(String cmd, int code) {
                Logan.onListenerLogWriteStatus(cmd, code);
            }
        });
        protocol.logan_init(Logan.getBuildId(), logPath, Logan.appid, LOGAN_KEY, 0);
        // The expiry sweep runs on the worker, off the caller's thread, and ahead of any write
        // queued later.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                removeExpired();
            }
        });
    }

    void write(String log, final int taskId, int logType, final String callStack, String[] tags, final long time, final long previousTime) {
        // Lines written before init are dropped, not queued.
        if (logPath == null) {
            return;
        }
        JSONObject line = new JSONObject();
        try {
            line.put("c", log);
            line.put("f", taskId);
            line.put("l", time);
            line.put("p", previousTime);
            line.put("n", Thread.currentThread().getName());
            // True when the caller is running on the main thread.
            line.put("m", Looper.myLooper() == Looper.getMainLooper());
            if (callStack != null) {
                line.put("s", callStack);
            }
            if (tags != null) {
                line.put("t", new JSONArray(java.util.Arrays.asList(tags)));
            }
        } catch (Exception e) {
            // A line that cannot be built as JSON is dropped without notice.
            return;
        }
        final String text = line.toString();
        // The file name and thread name are taken here, on the caller's thread, because inside the
        // task the current thread is the worker. A line stamped 15:30 goes to the file named by
        // that day's 00:00 local time in milliseconds, so all of a day's lines share one file.
        final String fileName = dayFile(time).getName();
        final String threadName = Thread.currentThread().getName();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The day's file is opened before each write, so a line stamped on a new day goes
                // into that day's file.
                protocol.logan_open(fileName);
                protocol.logan_write(taskId, text, time, previousTime, callStack, time, false, threadName);
            }
        });
    }

    void flush() {
        if (logPath == null) {
            return;
        }
        // This task is queued behind any writes already handed to the worker, so it flushes them
        // too.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                protocol.logan_flush();
            }
        });
    }

    /** Uploads the files of the days given (yyyy-MM-dd; all days when none) right away. */
    void send(String[] days, String log, boolean isAtOnce, int taskId, int logType, boolean isError,
              boolean isMainProc, String proId, LoganEnvironment environment) {
        // Only the days, the id and the environment are passed on. The logType header is always
        // Logan.SEND_LOGAN_ACTION, and the other arguments are ignored.
        send(days, proId, Logan.SEND_LOGAN_ACTION, environment);
    }

    void send(final String[] days, final String proId, final int logType, final LoganEnvironment environment) {
        if (logPath == null) {
            return;
        }
        // The flush is queued ahead of the upload on the same worker, so lines written before this
        // call are in the files when they are read.
        flush();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (File file : files(days)) {
                    String day;
                    try {
                        synchronized (LoganManager.this) {
                            // Only files named by a number are uploaded. Any other entry in the
                            // folder, as listed when no day is asked for, is skipped.
                            day = dayFormat.format(new Date(Long.parseLong(file.getName())));
                        }
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    // A day that was asked for but has no file is reported with status -1 and is
                    // not sent.
                    if (!file.exists()) {
                        Logan.onListenerUploadLogStatus(day, -1);
                        continue;
                    }
                    Map<String, String> headers = new HashMap<>();
                    headers.put("fileDate", day);
                    headers.put("logType", String.valueOf(logType));
                    headers.put("appId", String.valueOf(Logan.appid));
                    headers.put("keyId", protocol.logan_getUploadKey());
                    if (proId != null) {
                        headers.put("uniqueKey", proId);
                    }
                    if (environment != null) {
                        headers.putAll(environment.getEnvironmentMap());
                    }
                    byte[] result = null;
                    // The whole file is read into memory and posted as the body. The status is 200
                    // when the client returns a reply, and -2 when reading or posting throws an
                    // IOException or the client returns null.
                    try {
                        result = LoganHttpClient.getInstance().doPostRequest(UPLOAD_PATH,
                                new ByteArrayInputStream(Files.readAllBytes(file.toPath())), headers);
                    } catch (IOException e) {
                        // counted as failed below
                    }
                    Logan.onListenerUploadLogStatus(day, result != null ? 200 : -2);
                    if (result != null) {
                        // The server's reply is passed to Logan.notify as UTF-8 text, together
                        // with the day.
                        Logan.notify(new String(result, StandardCharsets.UTF_8), day);
                    }
                }
            }
        });
    }

    /** The file of the day: named by the day's first millisecond. */
    private synchronized File dayFile(long time) {
        try {
            // Formatting to yyyy-MM-dd and parsing back drops the time of day in the default time
            // zone, so any time on a day gives that day's midnight.
            return new File(logPath, String.valueOf(dayFormat.parse(dayFormat.format(new Date(time))).getTime()));
        } catch (java.text.ParseException e) {
            // If parsing fails, the raw time names the file, so the line is still written.
            return new File(logPath, String.valueOf(time));
        }
    }

    /** The files of the days asked for (yyyy-MM-dd), or every kept day when none is asked for. */
    private synchronized List<File> files(String[] days) {
        List<File> out = new ArrayList<>();
        // A null or empty array takes every entry of the folder, whether it is a day file or not;
        // send skips the entries not named by a number.
        if (days == null || days.length == 0) {
            File[] all = new File(logPath).listFiles();
            if (all != null) {
                for (File f : all) {
                    out.add(f);
                }
            }
            return out;
        }
        for (String day : days) {
            try {
                // Each day goes through dayFile, so it names the same file that write used for
                // that day. A string that is not a day is skipped, and a day given twice is listed
                // twice. The file need not exist on disk.
                out.add(dayFile(dayFormat.parse(day).getTime()));
            } catch (java.text.ParseException e) {
                // not a day
            }
        }
        return out;
    }

    private void removeExpired() {
        File[] files = new File(logPath).listFiles();
        // A keep time of zero or less keeps every file.
        if (files == null || Logan.saveTime <= 0) {
            return;
        }
        // saveTime is in milliseconds. With a keep time of seven days, any file last modified more
        // than seven days before now is deleted, whatever day its name gives.
        long oldest = System.currentTimeMillis() - Logan.saveTime;
        // The expired files are collected first and deleted afterwards.
        List<File> expired = new ArrayList<>();
        for (File f : files) {
            if (f.lastModified() < oldest) {
                expired.add(f);
            }
        }
        for (File f : expired) {
            f.delete();
        }
    }
}
