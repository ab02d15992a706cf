/*
 * Static front end for a local log writer. Callers write entries with w or logEvent, ask for
 * uploads with s, and force pending data out with appenderFlush. Each of these does nothing until
 * init has succeeded and the "logan" switch in LogReportSwitcher is on. Before each one,
 * handlerConfig applies the remote config string if it changed and fills any unset limit with its
 * default. Storage and sending go to the LoganManager singleton, and upload outcomes come back
 * through the registered listeners and callbacks.
 */
package com.dianping.networklog;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.logreportswitcher.LogReportSwitcher;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Logan {

    /**
     * Unit multipliers: bytes per KB, bytes per MB, and milliseconds per day. Config counts are
     * multiplied by these.
     */
    private static final long K = 1024L;
    private static final long M = K * 1024L;
    private static final long DAYS = 24 * 60 * 60 * 1000L;

    public static final int SEND_LOGAN_ACTION = 1;                  //发送普通logan日志
    public static final int SEND_LOGAN_PUSH = 2;                    //发送push专用logan日志
    public static final int SEND_LOGAN_DIAGNOSE = 3;                //发送错误诊断日志

    public static final int INNER_LOG = 1;
    public static final int ACTION_LOG = 2;
    public static final int CODE_LOG = 3;
    public static final int SHARK_LOG = 4;
    public static final int CAT_LOG = 5;
    public static final int PUSH_LOG = 6;
    public static final int CRASH_LOG = 7;
    public static final int LingXi_LOG = 8;
    public static final int FATCAT_LOG = 9;
    public static final int STREAMMONITOR_LOG = 10;
    public static final int SHARKPUSH_LOG = 11;
    public static final int LUBAN_LOG = 12;

    /**
     * logEvent passes LoganTypeEvent as the taskId of w.
     */
    public static final int LoganTypeEvent = 23;
    public static final int LoganTypeTransaction = 24;


    /**
     * 默认最大队列数
     */
    private static final int DEFAULT_QUEUE = 50;
    /**
     * 默认限制储存logan文件的大小，单位M
     */
    private static final int DEFAULT_FILE_SIZE = 5;
    /**
     * 存在多长时间，单位：天
     */
    private static final int DEFAULT_DAY = 7;
    /**
     * 本地存储的时候，手机最少需要有多大的剩余空间，单位M
     */
    private static final int DEFAULT_MINSDCARD_SIZE = 50;
    /**
     * 默认缓存空间大小，单位K
     */
    private static final int DEFAULT_MAX_BUFFER = 32;

    /**
     * Values for the logType of w. LOGAN_CallStack attaches the current stack trace,
     * LOGAN_SNAPSHOT entries are dropped without being written, and any other value is written as
     * given.
     */
    static final int LOGAN_NORMAL = 1;
    static final int LOGAN_CallStack = 2;
    static final int LOGAN_SNAPSHOT = 3;

    static {
        com.meituan.android.paladin.b.a("75b3180e97a4025b5a31676b0b65939d");
    }

    /**
     * Upload callbacks. The queue's weakly consistent iterator lets notify walk it while others
     * add to it, and the shown code only ever adds.
     */
    private static final LinkedBlockingQueue<IUploadCakkback> cakkbacks = new LinkedBlockingQueue<>();
    /**
     * Set once LoganManager.init has run. Every entry point returns early while it is false.
     */
    private static volatile boolean initEnd = false;

    /**
     * Runtime limits, with -1 meaning unset until handlerConfig fills them. maxQueue is a count,
     * the sizes are in bytes, and saveTime is in milliseconds.
     */
    static int maxQueue = -1;
    static long maxLogFile = -1;
    static long saveTime = -1;
    static long minSDCard = -1;
    static long bufferSize = -1;
    /**
     * Last config string applied, so an unchanged string is not parsed again.
     */
    static String cacheConfig;
    static boolean debug;
    /**
     * Encryption version from config. encryptDowngradeUpdate goes from 0 to 1 the first time such
     * a value is seen and is not reset by the shown code.
     */
    static int encryptDowngrade = -1;
    static AtomicInteger encryptDowngradeUpdate = new AtomicInteger(0);

    static boolean isCLogan = true;
    static int appid = -1;

    private static String buildId;
    private static Context mContext;
    static boolean beta;

    /**
     * Reentry guard, so a nested call to handlerConfig returns at once.
     */
    private static boolean isHandlerConfiging;
    private static final String FIELDS_KEY = "f";
    private static final String DESCRIPTION_KEY = "d";
    static int encryptV4Switch = 1;
    private static OnLisenterUploadStatus uploadStatusListener;
    private static OnLoganProtocolStatus protocolStatusListener;

    public interface OnLisenterUploadStatus {
        public abstract void onLisenterUploadLogStatus(String uniqueKey, int statusCode);
    }

    public static void setOnLisenterUploadLogStatus(OnLisenterUploadStatus listener) {
        uploadStatusListener = listener;
    }

    /**
     * Does nothing when no listener is set; only the most recently set listener is kept.
     */
    static void onListenerUploadLogStatus(String uniqueKey, int statusCode) {
        if (uploadStatusListener != null)
            uploadStatusListener.onLisenterUploadLogStatus(uniqueKey, statusCode);
    }

    public interface IUploadCakkback {
        void onUpload(String upload, String logkey);
    }

    /**
     * Delivers an upload result to every registered callback, in the order added, on the calling
     * thread.
     */
    static void notify(String bee, String logKey) {
        for (IUploadCakkback cb : cakkbacks) {
            cb.onUpload(bee, logKey);
        }
    }

    /**
     * 存入log的本地路径
     */
    public static String getPath() {
        if (Logan.debug) {
            return LoganManager.getInstance().logPath;
        }
        return "";
    }

    /**
     * 初始化，并设置上报使用的appid
     */
    public static void init(Context context, int id) {
        // appid is set after init returns, even when init did nothing because the switch was off
        // or init had already run.
        init(context);
        appid = id;
    }

    /**
     * Lets only one thread run the init body at a time; any other caller returns at once rather
     * than waiting.
     */
    private static AtomicBoolean isInitIng = new AtomicBoolean(false);

    public static void init(Context context) {
        if (initEnd||!isInitIng.compareAndSet(false,true)) {
            return;
        }
        // Checked again after winning the flag, because another thread may have finished init
        // between the first read and the compareAndSet.
        if (initEnd) {
            isInitIng.set(false);
            return;
        }
        // When the switch is off, initEnd stays false, so a later init call can try again.
        if (LogReportSwitcher.instance().isLogReport("logan")) {
            // Keeps the application context rather than the caller's, so this static field does
            // not hold a short-lived context.
            mContext = context.getApplicationContext();
            LoganManager.getInstance().init();
            initEnd = true;
        }
        isInitIng.set(false);
    }

    /**
     * 返回初始化时候传递下来的context
     */
    static Context getContext() {
        return mContext;
    }

    /**
     * Single-tag variant used inside the package. It passes the write-style arguments straight to
     * LoganManager.send with no environment.
     */
    static void s(String tag, String log, boolean isAtOnce, int taskId, int logType, boolean isError, boolean isMainProc, String proId) {
        if (!initEnd) {
            return;
        }
        if (LogReportSwitcher.instance().isLogReport("logan")) {
            String[] tags = {tag};
            handlerConfig();
            LoganManager.getInstance().send(tags, log, isAtOnce, taskId, logType, isError, isMainProc, proId, null);
        }
    }

    static void onListenerLogWriteStatus(String proId, int status) {
        if (protocolStatusListener != null)
            protocolStatusListener.loganProtocolStatus(proId, status);
    }

    /**
     * The public s overloads all lead to the four-argument form, with logType defaulting to
     * SEND_LOGAN_ACTION and environment to null.
     */
    public static void s(String[] tags, String proId) {
        Logan.s(tags, proId, SEND_LOGAN_ACTION);
    }

    public static void s(String[] tags, String proId, int logType) {
        Logan.s(tags, proId, logType, null);
    }

    public static void s(String[] tags, String proId, LoganEnvironment environment) {
        Logan.s(tags, proId, SEND_LOGAN_ACTION, environment);
    }

    public static void s(String[] tags, String proId, int logType, LoganEnvironment environment) {
        if (!initEnd) {
            return;
        }
        if (LogReportSwitcher.instance().isLogReport("logan")) {
            handlerConfig();
            LoganManager.getInstance().send(tags, proId, logType, environment);
        }
    }

    public static void w(String log, int taskId) {
        Logan.w(log, taskId, LOGAN_NORMAL);
    }

    public static void w(String log, int taskId, int logType) {
        Logan.w(log, taskId, logType, null);
    }

    public static void w(String log, int taskId, int logType, String[] tags) {
        // Timestamps are taken here, before the init and switch checks in the six-argument w run.
        long time = LoganUtils.getTime();
        long previousTime = LoganUtils.getPreviousTime();
        w(log, taskId, logType, tags, time, previousTime);
    }

    public static void w(String log, int taskId, String[] tags) {
        Logan.w(log, taskId, LOGAN_NORMAL, tags);
    }

    /**
     * Builds a JSON object with the description under "d" and the fields object under "f", leaving
     * out an empty description or a null fields object. It then writes that object as an event
     * entry under the single tag. For example, an empty description with null f writes "{}".
     */
    public static void logEvent(String tag, String description, Map<String, String> fields) {
        JSONObject f = LoganUtils.toJson(fields);
        JSONObject root = new JSONObject();
        try {
            if (!TextUtils.isEmpty(description)) {
                root.put(DESCRIPTION_KEY, description);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (f != null) {
            try {
                root.put(FIELDS_KEY, f);
            } catch (JSONException ig) {
                //ignore
            }
        }
        String msg = root.toString();
        String[] tags = {tag};
        Logan.w(msg, Logan.LoganTypeEvent, Logan.LOGAN_NORMAL, tags);
    }

    /**
     * Returns without writing for snapshot entries. For call-stack entries it renders the current
     * stack trace into callStack before handing everything to LoganManager.write.
     */
    static void w(String log, int taskId, int logType, String[] tags, long time, long previousTime) {
        if (!initEnd) {
            return;
        }

        if (LogReportSwitcher.instance().isLogReport("logan")) {
            handlerConfig();
            String callStack = null;
            if (logType == LOGAN_CallStack) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                // The Throwable is never thrown; printing it is only a way to render the current
                // thread's stack, starting at this method, into the string.
                new Throwable("").printStackTrace(pw);

                callStack = sw.toString();
            } else if (logType == LOGAN_SNAPSHOT) {
                // 快照类型不写入
                return;
            }

            LoganManager.getInstance().write(log, taskId, logType, callStack, tags, time, previousTime);
        }
    }

    /**
     * 替换配置文件里的各项参数,如果不替换严格按照默认参数
     */
    private static void handlerConfig() {
        if (isHandlerConfiging) return;
        isHandlerConfiging = true;
        String config = LogReportSwitcher.instance().getLoganConfig();
        // Parsing is skipped when the string is empty or equals cacheConfig, so repeated calls
        // only rerun the default checks below.
        if (!TextUtils.isEmpty(config) && !config.equals(cacheConfig)) {
            try {
                // Expects an array of objects, each with configId and content. Unknown ids are
                // ignored, and a later entry with the same id overwrites an earlier one.
                JSONArray arr = new JSONArray(config);
                if (arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject j = arr.getJSONObject(i);
                        if (j.has("configId") && ("logan_maxQueue".equals(j.get("configId")))) {
                            maxQueue = j.optInt("content", DEFAULT_QUEUE);
                        }
                        if (j.has("configId") && ("logan_maxLogFile".equals(j.get("configId")))) {
                            // Example: content 10 gives 10 * 1024 * 1024 = 10485760 bytes. A
                            // missing content falls back to 5 MB.
                            maxLogFile = j.optInt("content", DEFAULT_FILE_SIZE) * M;
                        }
                        if (j.has("configId") && ("logan_saveTime".equals(j.get("configId")))) {
                            // Days become milliseconds: the default 7 gives 7 * 86400000 =
                            // 604800000.
                            saveTime = j.optInt("content", DEFAULT_DAY) * DAYS;
                        }
                        if (j.has("configId") && ("logan_minFreeSpace".equals(j.get("configId")))) {
                            minSDCard = j.optInt("content", DEFAULT_MINSDCARD_SIZE) * M;
                        }
                        if (j.has("configId") && ("logan_maxBufferSize".equals(j.get("configId")))) {
                            bufferSize = j.optInt("content", DEFAULT_MAX_BUFFER) * K;
                        }
                        if (j.has("configId") && ("logan_useCLib".equals(j.get("configId")))) {
                            isCLogan = j.optBoolean("content", true);
                        }
                        if (j.has("configId") && ("logan_encryptVersion".equals(j.get("configId")))) {
                            encryptDowngrade = j.optInt("content", 1);
                            encryptDowngradeUpdate.compareAndSet(0, 1);
                        }
                        if (j.has("configId") && ("logan_encrypt_v4_switch".equals(j.get("configId")))) {
                            Logan.encryptV4Switch = j.optInt("content", 1);
                        }
                    }
                }
                // Recorded only after the whole array has been parsed. On a JSONException it stays
                // as it was, so the same string is parsed again next time, and entries before the
                // error have already been applied.
                cacheConfig = config;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A limit that is still negative, because config never set it or set a negative content,
        // falls back to its default. encryptDowngrade gets no default here.
        if (maxQueue < 0) {
            maxQueue = DEFAULT_QUEUE;
        }
        if (maxLogFile < 0) {
            maxLogFile = DEFAULT_FILE_SIZE * M;
        }
        if (saveTime < 0) {
            saveTime = DEFAULT_DAY * DAYS;
        }
        if (bufferSize < 0) {
            bufferSize = DEFAULT_MAX_BUFFER * K;
        }
        if (minSDCard < 0) {
            minSDCard = DEFAULT_MINSDCARD_SIZE * M;
        }
        isHandlerConfiging = false;
    }

    static String getBuildId() {
        return buildId;
    }

    public static void setBuildId(String buildId) {
        Logan.buildId = buildId;
    }

    public static void setDebug(boolean debug) {
        Logan.debug = debug;
    }

    /**
     * Null callbacks are ignored. Duplicates are kept, and each copy is notified.
     */
    public static void addUploadCallback(IUploadCakkback cakkback) {
        if (cakkback == null) {
            return;
        }
        cakkbacks.add(cakkback);
    }

    public static void setBeta(boolean b) {
        Logan.beta = b;
    }

    /**
     * 立即刷入
     */
    public static void appenderFlush() {
        if (!initEnd) {
            return;
        }

        if (LogReportSwitcher.instance().isLogReport("logan")) {
            handlerConfig();
            LoganManager.getInstance().flush();
        }
    }

    public static void setOnLoganProtocolStatus(OnLoganProtocolStatus listener) {
        protocolStatusListener = listener;
    }
}
