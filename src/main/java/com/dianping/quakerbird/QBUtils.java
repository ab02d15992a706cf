/*
 * Utility helpers for the script runtime: cached screen size, asset reading, MD5 hex, dp/px
 * conversion, and crash reporting for script exceptions. reportException builds a crash key and
 * error text, then fills a JSON record through buildCrashInfo using QBEnvironment and Build data.
 * It passes the record to reportCrash only when shouldReport allows it, which permits 20 reports
 * per 24-hour window and none while live-load is on. reportCrash gzips the JSON and posts it on a
 * new thread through the shared OkHttp client.
 */
package com.dianping.quakerbird;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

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

public class QBUtils {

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
     * 0 means "not read yet". The first positive value is kept for the rest of the process, so
     * later display changes are not picked up.
     */
    private static int screenWidthPixels = 0;
    private static int screenHeightPixels = 0;

    /**
     * design draw scale
     */
    public static final float COMPAT_SCALE = 0.83f;

    /**
     * 86,400,000 ms.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;
    private static final String CRASH_URL = "https://catdot.dianping.com/broker-service/crashlog";
    /**
     * Starting at 0 makes the first shouldReport call open a new window.
     */
    private static long firstCrashTime = 0;
    /**
     * Reports still allowed in the current window.
     */
    private static final AtomicInteger AVAILABLE_CRASH = new AtomicInteger(20);
    private static OkHttpClient client = new OkHttpClient();
    /**
     * Uses the DISPLAY locale category on API 26 and above. Used for crashTime in buildCrashInfo.
     */
    private static final SimpleDateFormat fmt = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ?
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault(Locale.Category.DISPLAY))
            :
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    static {
        b.a("874627db0b5fc997ed00628d92c96766");
    }

    public static int getScreenWidthPixels(Context context) {
        // Returns 0 for a null context, or when there is no default display and nothing is cached.
        // Callers should treat 0 as unknown.
        if (context == null) {
            return 0;
        }
        if (screenWidthPixels > 0) {
            return screenWidthPixels;
        }
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            display.getMetrics(dm);
            screenWidthPixels = dm.widthPixels;
        }
        return screenWidthPixels;
    }

    public static int getScreenHeightPixels(Context context) {
        if (context == null) {
            return 0;
        }
        // Cached separately from the width, with the same 0-means-unread rule.
        if (screenHeightPixels > 0) {
            return screenHeightPixels;
        }
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            display.getMetrics(dm);
            screenHeightPixels = dm.heightPixels;
        }
        return screenHeightPixels;
    }

    public static String getFromAssets(Context context, String fn[]) {
        // Files are joined in array order, each followed by "\n". A file that fails to open or
        // read is logged and skipped, so the result may be partial. An empty array gives "".
        String results = "";
        for (String fileName : fn) {
            InputStream in = null;
            try {

                in = context.getResources().getAssets().open(b.b(fileName));
                // The buffer is sized by available(), and the bytes are decoded with the platform
                // default charset.
                byte[] buffer = new byte[in.available()];
                in.read(buffer);
                String result = new String(buffer);
                results += result + "\n";

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return results;
    }

    /**
     * Returns "" on any failure.
     */
    public static String readAssetFile(Context context, String fn) {
        InputStream in = null;
        try {
            in = context.getResources().getAssets().open(b.b(fn));
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            String result = new String(buffer);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Returns 32 lowercase hex characters for the UTF-8 bytes of s, or "" on any failure,
     * including a null s.
     */
    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] result = digest.digest(s.getBytes("utf-8"));
            return toHex(result);
        } catch (Exception e) {
        }
        return "";

    }

    private static String toHex(byte[] data) {
        final char[] DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};
        // Each byte becomes two characters. For example, byte 0xA7 (-89) gives 0xA0 after masking
        // with 0xF0, which shifts to 10 ('a'), and 0x07 ('7'), so "a7". Masking before the shift
        // keeps sign extension out of the index.
        final char[] out = new char[data.length << 1];
        for (int i = 0, j = 0; i < data.length; i++) {
            out[j++] = DIGITS[(0xF0 & data[i]) >>> 4];
            out[j++] = DIGITS[0x0F & data[i]];
        }
        return new String(out);
    }

    /**
     * Always logs and returns the formatted error text. Network reporting depends on shouldReport.
     */
    public static String reportException(Exception e, String content, String fileName) {
        StringWriter sw = new StringWriter();
        String crashKey = "";
        try {
            // The key joins the first and third message lines. For example, "msg\nat a\nat b"
            // becomes "msg,at b". With fewer than three lines the whole message is used. A null
            // message throws here, is caught, and leaves the key "".
            String[] lines = e.getLocalizedMessage().split("\n");
            if (lines.length >= 3) {
                crashKey = lines[0] + "," + lines[2];
            } else {
                crashKey = e.getLocalizedMessage();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Flattens the key so that it fits inside the single header line.
        crashKey = crashKey.replace('\t', ' ').replace('\n', ' ');
        String md5 = md5(content);//content is marked by its md5
        // The header "$$$<md5>###<key>$$$" identifies the script by the MD5 of its content. It is
        // followed by "In <fileName>:" and the stack trace.
        sw.append("$$$").append(md5).append("###").append(crashKey).append("$$$").append("\n");
        sw.append("In ").append(fileName).append(":");
        e.printStackTrace(new PrintWriter(sw));
        String errorInfo = sw.toString();
        JSONObject jo = buildCrashInfo(crashKey, errorInfo);
        try {
            // The name is split at its first '/'. For example, "proj/main.js" gives project "proj"
            // and bundle "main.js". A name with no slash, or one starting with '/', keeps the full
            // name in both fields.
            String projectName = fileName;
            String bundleName = fileName;
            if (!TextUtils.isEmpty(fileName)) {
                int i = fileName.indexOf('/');
                if (i > 0) {
                    projectName = fileName.substring(0, i);
                    bundleName = fileName.substring(i + 1, fileName.length());
                }
            }
            jo.put("md5", md5);
            jo.put("projectName", projectName);
            jo.put("bundleName", bundleName);
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        Log.e("JS Exception", errorInfo);
        if (shouldReport()) {
            reportCrash(jo);
        }

        return errorInfo;
    }

    private static boolean shouldReport() {
        // When more than 24 hours have passed since the window start, the window restarts at now
        // and the budget resets to 20.
        long timeDiff = System.currentTimeMillis() - firstCrashTime;
        if (timeDiff > ONE_DAY) {
            firstCrashTime = System.currentTimeMillis();
            AVAILABLE_CRASH.set(20);//reset
        }
        // getAndDecrement returns the value before decrementing, so exactly 20 calls per window
        // see a positive count. The decrement runs before the live-load check, so calls made while
        // live-load is on still use up the budget.
        return AVAILABLE_CRASH.getAndDecrement() > 0 && !LiveLoadManager.getInstance().isEnabled();
    }

    private static byte[] gzipString(String text) {
        // A null or empty text gives an empty array, and so does any failure.
        if (TextUtils.isEmpty(text)) {
            return new byte[]{};
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(baos);
            gzip.write(text.getBytes("UTF-8"));
            gzip.flush();
            // Closing the gzip stream writes the trailer into baos. It must happen before
            // toByteArray, or the archive would be truncated.
            gzip.close();
            baos.close();
            return baos.toByteArray();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                baos.close();
                if (gzip != null) {
                    gzip.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new byte[]{};
    }

    private static void reportCrash(final JSONObject jsonObject) {
        // A new thread is started for each report. The outcome is only logged, and nothing is
        // retried.
        Thread thread = new Thread("send crash report") {
            @Override
            public void run() {
                try {
                    RequestBody body = RequestBody.create(
                            MediaType.parse("multipart/form-data"),
                            gzipString(jsonObject.toString()));
                    Request request = new Request.Builder()
                            .url(CRASH_URL)
                            .header("Accept-Encoding", "gzip")
                            .post(body)
                            .build();
                    Response response = client.newCall(request).execute();
                    if (response.isSuccessful()) {
                        Log.i("CrashReport", "Crash report send success");
                    } else {
                        Log.e("CrashReport", "Failed to send crash report");
                    }
                    response.close();
                } catch (Exception e) {
                    Log.e("CrashReport", "Failed to send crash report " + e);
                }
            }
        };
        thread.start();
    }

    private static String dealAppId(int appId) {
        // Maps 0 to "1" and 1 to "10". Any other id, including -1, becomes its decimal string.
        switch (appId) {
            case 0:
                return "1";
            case 1:
                return "10";
        }
        return String.valueOf(appId);
    }

    private static JSONObject buildCrashInfo(String reason, String errorInfo) {
        JSONObject jo = new JSONObject();
        // A null Context returns the cached instance if one exists. Otherwise it returns a blank
        // one, where appID is -1, isDebug is false, and unionId and appVersion are null.
        QBEnvironment tenv = QBEnvironment.getQBEnvironment(null);
        try {
            jo.put("category", "QUAKERBIRD");
            jo.put("appId", dealAppId(tenv == null ? -1 : tenv.appID));
            jo.put("debug", tenv == null ? "null" : tenv.isDebug);
            jo.put("crashTime", fmt.format(new Date(System.currentTimeMillis())));
            jo.put("platVersion", Build.VERSION.RELEASE);
            jo.put("os-build", Build.ID);
            jo.put("deviceBrand", Build.BRAND);
            jo.put("deviceModel", Build.MODEL);
            jo.put("device-fingerprint", Build.FINGERPRINT);
            jo.put("platform", "android");
            String unionId = tenv == null ? "null" : tenv.unionId;
            // An empty unionId falls back to the code-log extra info, or to the literal "null"
            // when that is absent.
            if (TextUtils.isEmpty(unionId)) {
                unionId = NovaCodeLog.getExtraLogInfo() != null ? NovaCodeLog.getExtraLogInfo().getUnionId() : "null";
            }
            jo.put("unionId", unionId);
            jo.put("thread", "JS Thread");
            jo.put("reason", reason);
            jo.put("appVersion", tenv == null ? "null" : tenv.appVersion);

        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder crashContent = new StringBuilder();
        try {
            // Lists every key=value pair in iteration order, then blank lines, then the error
            // text. crashContent is put last, so it does not list itself.
            Iterator<String> keys = jo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                crashContent.append(key + "=" + jo.getString(key) + "\n");
            }
            crashContent.append("\n").append("\n").append("\n");
            crashContent.append(errorInfo).append("\n").append("\n");
            jo.put("crashContent", crashContent.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * 根据px(像素)的大小转成dip
     *
     * @param context  上下文
     * @param pxValue  px的大小值
     * @return dip
     */
    public static int px2dip(Context context, float pxValue) {
        // A null context returns the input truncated, with no conversion. Otherwise +0.5 rounds:
        // for example, 100 px at density 3 gives 33.33, then 33.83, then 33.
        if(context == null) {
            return (int) pxValue;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据dip的大小转成px
     * @param context 上下文
     * @param dpiValue dip的大小值
     * @return px
     */
    public static int dip2px(Context context, float dpiValue) {
        // A null context returns the input truncated. For example, 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        if(context == null) {
            return (int) dpiValue;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpiValue * scale + 0.5f);
    }

    /**
     * 判断当前是不是debug模式（连接了liveload）
     *
     * @return true:是debug模式
     */
    public static boolean isDebugMode() {
        return LiveLoadManager.getInstance().isEnabled();
    }

    public static boolean isDebuggable() {
        // If no instance exists yet and globalContext is null, a blank uncached instance answers,
        // so the result is false.
        return QBEnvironment.getQBEnvironment(QBEnvironment.globalContext).isDebug;
    }

}
