package com.dianping.codelog.Utils;

import com.dianping.codelog.CodeLogConfig;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.codelog.Appender.FileAppender;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

/**
 * Formats code log entries, writes them to the log file and uploads logs to the log server (the
 * app id, union id and environment of the code log's config go with each upload).
 */
public class UploadUtils {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** The message cut to the longest single entry; null gives "". */
    public static String filterLog(String msg) {
        if (msg == null) {
            return "";
        }
        return msg.length() > LogConfig.MAX_LENGTH_SINGLE_LOG ? msg.substring(0, LogConfig.MAX_LENGTH_SINGLE_LOG) : msg;
    }

    /** One entry: its level (category), time, tag (category of the entry) and text. */
    public static JSONObject formatMessage(String level, long time, String tag, String msg) {
        JSONObject log = new JSONObject();
        try {
            log.put("level", level);
            log.put("time", String.valueOf(time));
            log.put("category", tag);
            log.put("log", msg);
        } catch (Exception e) {
            LogLog.e("UploadUtils", "format " + e);
        }
        return log;
    }

    /**
     * Writes the entry to the log file and, when immediate, uploads it at once.
     */
    public static void writeAndPostLogImmediately(String level, String tag, String msg, boolean isImmediate, UploadListener listener) {
        JSONObject log = formatMessage(level, System.currentTimeMillis(), tag, filterLog(msg));
        FileAppender.getInstance().write(log.toString() + ",");
        if (isImmediate) {
            postLogImmediately(ConfigChecker.getErrorTag().equalsIgnoreCase(level), log, listener);
        }
    }

    /** Uploads one entry now; errors are marked as such. */
    public static void postLogImmediately(boolean isError, JSONObject log, UploadListener listener) {
        JSONArray array = new JSONArray();
        array.put(log);
        post(array.toString(), isError, listener);
    }

    /** Uploads a log (a JSON array of entries). */
    public static void postLog(String log, UploadListener listener) {
        post(log, false, listener);
    }

    private static void post(final String log, final boolean isError, final UploadListener listener) {
        if (!ConfigChecker.isEnableUpload() || log == null || log.length() == 0) {
            if (listener != null) {
                listener.onFail();
            }
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = send(log, isError);
                if (listener != null) {
                    if (ok) {
                        listener.onSuccess();
                    } else {
                        listener.onFail();
                    }
                }
            }
        });
    }

    private static boolean send(String log, boolean isError) {
        String url = ConfigChecker.getUploadUrl(ConfigChecker.isEnableOnline());
        if (url == null || url.length() == 0) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            CodeLogConfig config = NovaCodeLog.getConfig();
            StringBuilder form = new StringBuilder();
            form.append("appId=").append(enc(config == null ? "" : config.getAppId()));
            form.append("&unionId=").append(enc(config == null ? "" : config.getUnionId()));
            JSONObject env = config == null ? null : config.getEnvInfo();
            form.append("&env=").append(enc(env == null ? "{}" : env.toString()));
            form.append("&error=").append(isError ? 1 : 0);
            form.append("&content=").append(enc(log));
            byte[] body = form.toString().getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (LogConfig.isGzipHttpBody) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(zipped);
                gzip.write(body);
                gzip.close();
                body = zipped.toByteArray();
                conn.setRequestProperty("Content-Encoding", "gzip");
            }
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            return conn.getResponseCode() / 100 == 2;
        } catch (Exception e) {
            LogLog.e("UploadUtils", "post log " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String enc(String s) throws java.io.UnsupportedEncodingException {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }
}
