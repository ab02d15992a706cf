/*
 * Process-wide singleton that starts network logging and feeds a LogWriter through a shared
 * ConcurrentLinkedQueue of LogTask objects. start() runs once: it checks whether logging is
 * enabled and external storage is mounted, then builds the writer in one of two modes chosen by
 * NetworkLog.rolloverEnabled, backed either by a FileSizeStore or by a plain directory under the
 * app's files dir. The enqueue methods and flush() only add a task and wake the writer, and they
 * do nothing until start() has created it. The main-thread handler forwards messages whose what is
 * 273 to NetworkLog.notifyStatus.
 */
package com.dianping.networklog;

import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import dianping.com.nvlinker.NVLinker;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NetworkLogManager {

    static {
        com.meituan.android.paladin.b.a("e19ec5fe0d2832f026bdf344cf013ae3");
    }

    /**
     * Device id used when Settings.Secure gives no Android ID; built from a fixed char array.
     */
    private static final String fallbackDeviceId = new String(new char[]{67, 71, 85, 49, 69,
        68, 69, 49, 80, 113, 82, 99, 102, 102, 107, 112});
    /**
     * Log directory for non-rollover mode, package-visible because NetworkLogState reads it. It
     * stays null until initLogDirs finds a files dir.
     */
    String logDir;
    private Context appContext;
    /**
     * Set before any check in start(), so a start that returns early because logging is disabled
     * or storage is unmounted is never retried.
     */
    private boolean initialized;
    private LogWriter writer;
    /**
     * Shared with the LogWriter. Producers on any thread add a task here and then call wakeUp() on
     * the writer.
     */
    private ConcurrentLinkedQueue<LogTask> pendingTasks = new ConcurrentLinkedQueue<>();
    private Dispatcher2 uploadManager;
    private final FileSizeStore fileSizeStore = new FileSizeStore();
    private Handler mainHandler;
    private String deviceId;
    private String internalLogDir;
    private String externalLogDir;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile NetworkLogManager instance;

    private NetworkLogManager() {
        // Bound to the main looper, so notifyStatus runs on the main thread whichever thread sent
        // the message. Messages with any other what are ignored.
        this.mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 273) {
                    int status = msg.arg1;
                    NetworkLog.notifyStatus((String) msg.obj, status);
                }
            }
        };
    }

    /**
     * Registers a new receiver on the given context; a registration failure is printed and
     * ignored.
     */
    private void registerConnectivityReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        try {
            context.registerReceiver(new NetworkChangeReceiver(), filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static NetworkLogManager getInstance() {
        if (instance == null) {
            synchronized (NetworkLogManager.class) {
                if (instance == null) {
                    instance = new NetworkLogManager();
                }
            }
        }

        return instance;
    }

    /**
     * Logging runs if log reporting is enabled for this context, or if the process filter is on
     * and NetworkLog.isProcessAllowed accepts the current process name.
     */
    private boolean isLoggingEnabled(Context context) {
        return ProcessUtils.isLogReportEnabled(context) || NetworkLog.processFilterEnabled && NetworkLog.isProcessAllowed(ProcessUtils.getCurrentProcessName(context));
    }

    /**
     * A null resolver, an exception or an empty result all fall back to fallbackDeviceId, so
     * deviceId is never empty after this call.
     */
    private void loadDeviceId(Context context) {
        ContentResolver resolver = context.getContentResolver();
        String androidId = "";

        try {
            if (resolver != null) {
                androidId = Settings.Secure.getString(resolver, "android_id");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.deviceId = TextUtils.isEmpty(androidId) ? fallbackDeviceId : androidId;
    }

    /**
     * Builds the non-rollover paths: logDir is <filesDir>/networklog_v3 and externalLogDir is
     * <externalFilesDir>/networklog_v3. Either stays null when its base directory is unavailable,
     * and only logDir is checked by start().
     */
    private void initLogDirs(Context context) {
        File externalDir = context.getExternalFilesDir(null);
        File filesDir = context.getFilesDir();
        if (filesDir != null) {
            this.internalLogDir = filesDir.getAbsolutePath();
            this.logDir = this.internalLogDir + File.separator + "networklog_v3";
        }

        if (externalDir != null && !TextUtils.isEmpty(externalDir.getAbsolutePath())) {
            this.externalLogDir = externalDir.getAbsolutePath() + File.separator + "networklog_v3";
        }

    }

    /**
     * The provider's getSize(time) reports the size of the log file named after that timestamp. In
     * rollover mode the size comes from fileSizeStore. Otherwise it is the file's length in
     * logDir, which File.length() gives as 0 for a missing file, or 0 when logDir is unset.
     */
    private void registerFileSizeProvider() {
        com.dianping.networklog.stats.StatsRegistry.getInstance().register(this.appContext, new com.dianping.networklog.stats.StatsRegistry.Provider() {
            @Override
            public int getMaxCount() {
                return 7;
            }

            @Override
            public long getSize(long time) {
                // Files are named by the timestamp in decimal, e.g. time 123 maps to the file
                // "123".
                String fileName = String.valueOf(time);
                if (NetworkLog.rolloverEnabled) {
                    return NetworkLogManager.this.fileSizeStore.getSize(fileName);
                } else if (NetworkLogManager.this.logDir == null) {
                    return 0L;
                } else {
                    File file = new File(NetworkLogManager.this.logDir, fileName);
                    return file.length();
                }
            }
        });
    }

    /**
     * Calls NetworkLog.onAppBackground on each move to the background; returns to the foreground
     * are ignored.
     */
    private void registerBackgroundListener() {
        NVLinker.AppBackgroundStateListener listener = new NVLinker.AppBackgroundStateListener() {
            @Override
            public void onBackgroundStateChanged(boolean isBackground) {
                if (isBackground) {
                    NetworkLog.onAppBackground();
                }

            }
        };
        NVLinker.registerBackgroundStateListener(listener);
    }

    /**
     * Resubmits every upload that Dispatcher2 still holds, with the sixth argument forced to true,
     * as NetworkChangeReceiver does after reconnecting. It is run only from the task that start()
     * posts after uploadManager is assigned.
     */
    private void uploadPendingTasks() {
        PendingSend[] pending = this.uploadManager.getPendingTasks();
        PendingSend[] tasks = pending;
        int count = pending.length;

        for (int index = 0; index < count; ++index) {
            PendingSend task = tasks[index];
            NetworkLog.upload(task.files, task.dir, task.retry, task.type, task.channel, true, task.realtime, task.extra);
        }

    }

    @NonNull
    FileSizeStore getFileSizeStore() {
        return this.fileSizeStore;
    }

    /**
     * Queues a ROLLOVER task for the file name, or drops it silently if start() has not created
     * the writer. Unlike enqueueWrite, it ignores maxQueueSize.
     */
    void enqueueRollover(String fileName) {
        if (this.writer != null) {
            LogTask task = new LogTask();
            task.action = LogTask.Action.ROLLOVER;
            RolloverEntry entry = new RolloverEntry();
            entry.fileName = fileName;
            task.rolloverEntry = entry;
            this.pendingTasks.add(task);
            this.writer.wakeUp();
        }

    }

    /**
     * Does nothing if the writer is missing or the message is empty, and drops the entry when the
     * queue is already full.
     */
    void enqueueWrite(String message, int statusCode, String[] tags, long endTime, long duration) {
        if (this.writer != null && !TextUtils.isEmpty(message)) {
            LogTask task = new LogTask();
            task.action = LogTask.Action.WRITE;
            NetworkLogEntry entry = new NetworkLogEntry();
            String threadName = Thread.currentThread().getName();
            long threadId = Thread.currentThread().getId();
            boolean onMainThread = Looper.getMainLooper() == Looper.myLooper();
            entry.message = message;
            entry.endTime = endTime;
            entry.duration = duration;
            entry.statusCode = statusCode;
            // Despite the field names, startTime holds the calling thread's id and extra holds its
            // name. isRealtime is true only when the call comes from the main thread.
            entry.isRealtime = onMainThread;
            entry.startTime = threadId;
            entry.extra = threadName;
            entry.tags = tags;
            task.writeEntry = entry;
            // Overflow drops the task instead of blocking: e.g. with maxQueueSize 500 and 500
            // tasks queued, this entry is discarded and the writer is not woken.
            if (this.pendingTasks.size() < NetworkLog.maxQueueSize) {
                this.pendingTasks.add(task);
                this.writer.wakeUp();
            }
        }

    }

    /**
     * Shorthand for enqueueSend with retry on, type 0, immediate off, realtime on and an empty
     * extra.
     */
    void sendLogs(String[] files, String dir, int channel, LogParams callback, String tag) {
        boolean retry = true;
        int type = 0;
        boolean immediate = false;
        boolean realtime = true;
        String extra = "";
        this.enqueueSend(files, dir, retry, type, channel, immediate, realtime, extra, callback, tag);
    }

    /**
     * Queues one SEND task per file name whose parsed time is positive; empty names and names that
     * parse to zero or less are skipped. Nothing is queued if the writer is missing, dir is empty,
     * files is null or empty, or log reporting is disabled for the app context.
     */
    void enqueueSend(String[] files, String dir, boolean retry, int type, int channel, boolean immediate, boolean realtime, String extra, LogParams callback, String tag) {
        if (this.writer != null) {
            if (!TextUtils.isEmpty(dir)) {
                if (files != null && files.length != 0) {
                    if (!ProcessUtils.isLogReportEnabled(this.appContext)) {
                        return;
                    }

                    String[] names = files;
                    int count = files.length;

                    for (int index = 0; index < count; ++index) {
                        String fileName = names[index];
                        if (!TextUtils.isEmpty(fileName)) {
                            long time = NetworkLogUtils.parseTime(fileName);
                            if (time > 0L) {
                                LogTask task = new LogTask();
                                LogRequest request = new LogRequest();
                                // Channel 2 keys the request by NVLinker's union ID, and every
                                // other channel uses dir as the user key.
                                if (channel == 2) {
                                    request.userKey = NVLinker.getUnionID();
                                } else {
                                    request.userKey = dir;
                                }

                                // The timestamp is the parsed time as a decimal string, e.g. 123
                                // becomes "123".
                                request.timestamp = time + "";
                                request.dir = dir;
                                request.channel = channel;
                                request.immediate = immediate;
                                request.type = type;
                                request.retry = retry;
                                request.fileName = fileName;
                                request.realtime = realtime;
                                request.extra = extra;
                                request.callback = callback;
                                request.tag = tag;
                                task.action = LogTask.Action.SEND;
                                task.sendEntry = request;
                                this.pendingTasks.add(task);
                                // The writer is woken once for each queued file.
                                this.writer.wakeUp();
                            }
                        }
                    }

                }
            }
        }
    }

    void start() {
        Context context = NetworkLog.getContext();
        if (!this.initialized && context != null) {
            try {
                this.initialized = true;
                this.appContext = context.getApplicationContext();
                // Config is loaded first because the enabled check and the rollover branch below
                // both read NetworkLog fields.
                NetworkLog.loadConfig();
                if (!this.isLoggingEnabled(context)) {
                    return;
                }

                // Both modes need external storage to be mounted; otherwise start() returns with
                // initialized already set.
                if (!"mounted".equals(Environment.getExternalStorageState())) {
                    return;
                }

                // Loaded before either writer is built, since both LogWriter constructors take
                // deviceId.
                this.loadDeviceId(this.appContext);
                Runnable task;
                if (NetworkLog.rolloverEnabled) {
                    LogBootstrap.init(context);
                    this.fileSizeStore.init(context, NetworkLog.rolloverEnabled);
                    this.registerFileSizeProvider();
                    if (this.writer == null) {
                        this.writer = new LogWriter(this.pendingTasks, this.fileSizeStore, this.deviceId, new NetworkInfoHelper(this.appContext), this.mainHandler);
                        this.writer.start();
                    }

                    this.uploadManager = Dispatcher2.getInstance();
                    this.uploadManager.init(this.appContext);
                    task = new Runnable() {
                        @Override
                        public void run() {
                            NetworkLogManager.this.uploadPendingTasks();
                            NetworkLogManager.this.registerConnectivityReceiver(NetworkLogManager.this.appContext);
                        }
                    };
                    // Posted so that pending uploads are resent and the receiver is registered on
                    // the main thread, after the writer and Dispatcher2 are ready.
                    this.mainHandler.post(task);
                } else {
                    this.initLogDirs(context);
                    // With no files dir, logDir stays null and no writer is created, so every
                    // enqueue call stays a no-op.
                    if (!TextUtils.isEmpty(this.logDir)) {
                        File dir = new File(this.logDir);
                        if (!dir.exists() && !dir.isDirectory()) {
                            dir.mkdirs();
                        }

                        this.registerFileSizeProvider();
                        if (this.writer == null) {
                            this.writer = new LogWriter(this.pendingTasks, this.logDir, this.internalLogDir, this.externalLogDir, this.deviceId, new NetworkInfoHelper(this.appContext), this.mainHandler);
                            this.writer.start();
                        }

                        this.uploadManager = Dispatcher2.getInstance();
                        this.uploadManager.init(this.appContext);
                        task = new Runnable() {
                            @Override
                            public void run() {
                                NetworkLogManager.this.uploadPendingTasks();
                                NetworkLogManager.this.registerConnectivityReceiver(NetworkLogManager.this.appContext);
                            }
                        };
                        this.mainHandler.post(task);
                    }
                }

                // Reached in both modes, but not after an early return or an exception.
                this.registerBackgroundListener();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Queues a FLUSH task; like the enqueue methods, it is ignored until start() has created the
     * writer.
     */
    public void flush() {
        if (this.writer != null) {
            LogTask task = new LogTask();
            task.action = LogTask.Action.FLUSH;
            this.pendingTasks.add(task);
            this.writer.wakeUp();
        }

    }
}
