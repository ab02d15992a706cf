package com.dianping.networklog;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

/**
 * The app's log facade: each line is written to Logan (the local log store) under its log type,
 * and upload sends the stored days to the log server.
 */
public class NetworkLog {

    /** Prints each upload's url and headers. */
    public static volatile boolean debugLog;
    /** Uploads go to the test log server instead of the production one. */
    public static volatile boolean useTestServer;
    /** The test log server's address (a debug setting). */
    public static volatile String testServerHost = "http://203.0.113.47:8080/";
    public static volatile boolean rolloverEnabled = true;
    public static volatile boolean processFilterEnabled;
    public static volatile int maxQueueSize = 50;

    private static volatile Context context;

    /** What an upload came to. */
    public interface Listener {
        void onUploadStatus(String key, int status);
    }

    /** Hears how each upload went: the day and its status code. */
    public interface LogCallback {
        void onResult(String date, int errorCode);
    }

    public static void setLogCallback(final LogCallback callback) {
        Logan.setOnLisenterUploadLogStatus(callback == null ? null : new Logan.OnLisenterUploadStatus() {
            @Override
            public void onLisenterUploadLogStatus(String uniqueKey, int statusCode) {
                callback.onResult(uniqueKey, statusCode);
            }
        });
    }

    public static void setDebug(boolean debug) {
        Logan.setDebug(debug);
    }

    /** The folder the day files are kept in (null before init). */
    public static String getLogDir() {
        return LoganManager.getInstance().logPath;
    }

    public static void flush() {
        Logan.appenderFlush();
    }

    public static void init(Context ctx) {
        if (ctx == null) {
            return;
        }
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        Logan.init(context);
    }

    public static Context getContext() {
        return context;
    }

    public static void log(String text, int type) {
        Logan.w(text, type);
    }

    /** A line for the tag, with its fields as a JSON object. */
    public static void log(String tag, String message, Map<String, String> fields) {
        Logan.logEvent(tag, message, fields);
    }

    public static void logWithTags(String text, int type, String[] tags) {
        Logan.w(text, type, tags);
    }

    public static void write(String text, int type) {
        Logan.w(text, type);
    }

    public static void write(String text, int type, String[] tags) {
        Logan.w(text, type, tags);
    }

    /** Uploads the stored days (yyyy-MM-dd; all kept days when empty) under the given id. */
    public static void upload(String[] days, String id) {
        Logan.s(days, id);
    }

    public static void onAppBackground() {
        Logan.appenderFlush();
    }

    static void notifyStatus(String key, int status) {
        Logan.onListenerUploadLogStatus(key, status);
    }

    /** Whether logs of the named process are kept (all processes unless filtered). */
    static boolean isProcessAllowed(String processName) {
        return !processFilterEnabled || processName == null || !processName.contains(":");
    }

    /** Reads the log switches that the remote configuration sets; defaults stay otherwise. */
    static void loadConfig() {
        String config = com.dianping.logreportswitcher.LogReportSwitcher.instance().getLoganConfig();
        if (config == null) {
            return;
        }
        try {
            JSONObject o = new JSONObject(config);
            maxQueueSize = o.optInt("maxQueueSize", maxQueueSize);
            rolloverEnabled = o.optBoolean("rollover", rolloverEnabled);
        } catch (Exception e) {
            // not an object: the Logan config list, read by Logan itself
        }
    }
}
