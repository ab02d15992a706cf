/*
 * Static helpers that read bundled assets and turn a JavaScript exception into a crash report.
 * reportJsException builds a hint string carrying the MD5 of the bundle text and the error
 * location. It wraps that hint in device and config fields from buildCrashJson, logs it, and, if
 * shouldReport allows, sends the JSON: sendCrashReport gzips it and posts it on a new background
 * thread. The shared static fields lastResetTime and remainingQuota cap uploads at 20 per 24-hour
 * window. md5Hex, toHex and dpToPx also work on their own as utilities.
 */
package com.dianping.quakerbird;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.quakerbird.controller.debug.LiveLoadManager;
import com.meituan.android.paladin.b;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class AssetLoader {
    static {
        b.a("874627db0b5fc997ed00628d92c96766");
    }

    /**
     * Both quota fields are read and changed only inside shouldReport. A lastResetTime of 0 makes
     * the first check start a fresh window.
     */
    private static long lastResetTime;
    private static final AtomicInteger remainingQuota = new AtomicInteger(20);

    /**
     * One client instance is shared by every upload thread that sendCrashReport starts.
     */
    private static OkHttpClient httpClient = new OkHttpClient();
    /**
     * API 26 and later take the default locale for the DISPLAY category. Older levels fall back to
     * the plain default locale, which is the only choice they offer.
     */
    private static final SimpleDateFormat timeFormat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault(Locale.Category.DISPLAY)) : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Opens the asset whose name is b.b(fileName) and decodes its bytes with the platform default
     * charset. Any exception, such as a missing asset, is printed, and the method then returns the
     * empty string.
     */
    public static String readAsset(Context context, String fileName) {
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().getAssets().open(b.b(fileName));
            byte[] temp = new byte[inputStream.available()];
            inputStream.read(temp);
            return new String(temp);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Hashes the UTF-8 bytes of text and returns 32 lowercase hex characters. Any failure,
     * including a null text, is swallowed and yields the empty string.
     */
    public static String md5Hex(String text) {
        String result = "";
        try {
            final MessageDigest md5 = MessageDigest.getInstance("MD5");
            final byte[] bytes = md5.digest(text.getBytes("utf-8"));
            result = toHex(bytes);
        } catch (Exception e) {
        }
        return result;
    }

    private static String toHex(byte bytes[]) {
        final char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6',
                '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        final char chars[] = new char[bytes.length * 2];
        int k = 0;
        for (int i = 0; i < bytes.length; ++i) {
            final byte b = bytes[i];
            // b >>> 4 first widens the signed byte to an int, so the & 0xf mask is required. Byte
            // 0xAB (-85) widens to 0xFFFFFFAB, and the shift gives 0x0FFFFFFA, which masks to 0xA.
            // The byte therefore writes 'a' and then 'b'.
            chars[k++] = hexDigits[b >>> 4 & 0xf];
            chars[k++] = hexDigits[b & 0xf];
        }
        return new String(chars);
    }

    /**
     * Returns the same hint text that it logs. The hint starts with a single-line
     * $$$md5###location$$$ marker and is followed by "In <bundleName>:" and the full stack trace.
     */
    public static String reportJsException(Exception e, String bundleContent, String bundleName) {
        StringWriter sw = new StringWriter();
        String lineNo = "";
        try {
            // With three or more message lines, the first and third are joined with a comma, so
            // "a\nb\nc" becomes "a,c". Otherwise the whole message is used. A null message makes
            // split throw; the catch block then leaves lineNo empty.
            String[] split = e.getLocalizedMessage().split("\n");
            if (split.length >= 3) {
                lineNo = split[0] + "," + split[2];
            } else {
                lineNo = e.getLocalizedMessage();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Tabs and newlines become spaces so that lineNo stays on the one marker line written
        // next.
        lineNo = lineNo.replace('\t', ' ').replace('\n', ' ');
        String md5 = AssetLoader.md5Hex(bundleContent);
        sw.append("$$$").append(md5).append("###").append(lineNo).append("$$$").append("\n");
        sw.append("In ").append(bundleName).append(":");
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        String nrHint = sw.toString();

        JSONObject crash = buildCrashJson(lineNo, nrHint);
        try {
            String project = bundleName;
            int xgIndex;
            // For "proj/main", project becomes "proj" and bundleName becomes "main". A name with
            // no slash, or with the slash first, keeps project equal to the whole name. The hint
            // above was built before this split, so it carries the full name.
            if (!TextUtils.isEmpty(bundleName) && (xgIndex = bundleName.indexOf('/')) > 0) {
                // bundleName of the form "project/bundle"
                project = bundleName.substring(0, xgIndex);
                bundleName = bundleName.substring(xgIndex + 1, bundleName.length());
            }
            crash.put("md5", md5);
            crash.put("projectName", project);
            crash.put("bundleName", bundleName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.e("JS Exception", nrHint);
        // Each call to shouldReport uses up one quota slot, whether or not it allows the send.
        if (shouldReport()) {
            sendCrashReport(crash);
        }
        return nrHint;
    }

    /**
     * When more than 86,400,000 ms (24 h) have passed since the last reset, the quota is refilled
     * to 20. getAndDecrement returns the value from before the decrement, so the values 20 through
     * 1 allow a report, and the counter then goes negative until the next refill. While
     * LiveLoadManager is enabled, nothing is reported, but the decrement still happens first.
     */
    private static boolean shouldReport() {
        if (System.currentTimeMillis() - lastResetTime > 24 * 60 * 60 * 1000) {
            lastResetTime = System.currentTimeMillis();
            remainingQuota.set(20);
        }
        return remainingQuota.getAndDecrement() > 0 && !LiveLoadManager.getInstance().isEnabled();
    }

    /**
     * Returns an empty array for null or empty content and for any failure. The GZIPOutputStream
     * is closed before toByteArray so that the gzip trailer is in the bytes. The finally block
     * then closes both streams a second time.
     */
    private static byte[] gzip(String content) {
        if (TextUtils.isEmpty(content)) {
            return new byte[0];
        } else {
            ByteArrayOutputStream bos = null;
            GZIPOutputStream gzip = null;
            try {
                bos = new ByteArrayOutputStream();
                gzip = new GZIPOutputStream(bos);
                gzip.write(content.getBytes("UTF-8"));
                gzip.flush();
                gzip.close();
                bos.close();
                return bos.toByteArray();
            } catch (Throwable e) {
                e.printStackTrace();
                return new byte[0];
            } finally {
                try {
                    bos.close();
                    if (gzip != null) {
                        gzip.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Starts a new thread for each report, so the caller does not wait on network I/O. The gzipped
     * JSON is posted with a multipart/form-data media type, and the outcome is only logged.
     */
    private static void sendCrashReport(final JSONObject report) {

        new Thread("send crash report") {
            @Override
            public void run() {
                try {
                    RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), gzip(report.toString()));
                    Request request = new Request.Builder()
                            .url("https://crash-report.example/broker-service/crashlog")
                            .header("Accept-Encoding", "gzip")
                            .post(body).build();
                    Response response = httpClient.newCall(request).execute();
                    if (response.isSuccessful()) {
                        Log.i("CrashReport", "Crash report send success");
                    } else {
                        Log.e("CrashReport", "Failed to send crash report");
                    }
                    // Closing the body releases the response. Any exception thrown in this block
                    // is logged and dropped.
                    response.body().close();
                } catch (Exception e) {
                    Log.e("CrashReport", "Failed to send crash report " + e);
                }
            }
        }.start();
    }


    /**
     * Maps 0 to "1" and 1 to "10". Every other value becomes its decimal string, so -1 gives "-1".
     */
    private static String appIdToString(int appId) {
        switch (appId) {
            case 0:
                return "1";
            case 1:
                return "10";
            default:
                return String.valueOf(appId);
        }
    }

    /**
     * getInstance(null) returns the cached config when one was built with a context. Otherwise it
     * returns a new, uncached config with appId -1 and null unionId and versionName, which then
     * flow into the fields below.
     */
    private static JSONObject buildCrashJson(String lineNo, String nrHint) {
        JSONObject crash = new JSONObject();
        QBConfig config = QBConfig.getInstance(null);
        try {
            crash.put("category", "QUAKERBIRD");
            crash.put("appId", appIdToString(config == null ? -1 : config.appId));
            crash.put("debug", config == null ? "null" : config.debug);
            crash.put("crashTime", timeFormat.format(new Date(System.currentTimeMillis())));
            crash.put("platVersion", Build.VERSION.RELEASE);
            crash.put("os-build", Build.ID);
            crash.put("deviceBrand", Build.BRAND);
            crash.put("deviceModel", Build.MODEL);
            crash.put("device-fingerprint", Build.FINGERPRINT);
            crash.put("platform", "android");
            String unionId = config == null ? "null" : config.unionId;
            // A null or empty unionId falls back to the one from NovaCodeLog's config. If that
            // config is absent, the literal text "null" is used.
            if (TextUtils.isEmpty(unionId)) {
                if (NovaCodeLog.getConfig() != null) {
                    unionId = NovaCodeLog.getConfig().getUnionId();
                } else {
                    unionId = "null";
                }
            }
            crash.put("unionId", unionId);
            crash.put("thread", "JS Thread");
            crash.put("reason", lineNo);
            crash.put("appVersion", config == null ? "null" : config.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // crashContent lists every field set so far as key=value lines, then blank lines, then the
        // full hint. md5, projectName and bundleName are added later by the caller, so they are
        // not included.
        StringBuilder builder = new StringBuilder();
        try {
            for (Iterator iter = crash.keys(); iter.hasNext(); ) {
                String key = (String) iter.next();
                builder.append(key + "=" + crash.getString(key) + "\n");
            }
            builder.append("\n").append("\n").append("\n");
            builder.append(nrHint).append("\n").append("\n");
            crash.put("crashContent", builder.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return crash;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 10 dp at density 2.75 gives
     * 27.5 + 0.5 = 28 px. With no context, the dp value is simply truncated.
     */
    public static int dpToPx(Context context, float dpValue) {
        if (context == null) {
            return (int) dpValue;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
