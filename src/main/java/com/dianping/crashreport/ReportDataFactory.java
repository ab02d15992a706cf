/*
 * Builds the two forms of a crash report. buildCrashHeader fills a JSON object with the crash
 * type, a random UUID, the app id, the debug flag, a formatted time, device build fields, the
 * thread and the reason. buildCrashContent turns that object into key=value text followed by the
 * crash text and the schema history. It also stores that text back into the object as
 * crashContent, so the header must be built first and the same object reused.
 */
package com.dianping.crashreport;

import android.os.Build;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.crashreport.init.BaseCrashReportData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

public class ReportDataFactory {
    public static final String TAG = ReportDataFactory.class.getSimpleName();
    /**
     * SimpleDateFormat is not thread-safe, and this single instance is shared by every
     * buildCrashHeader call, so each call formats while holding its lock.
     */
    private static final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public static JSONObject buildCrashHeader(int crashType, BaseCrashReportData crashReportData, String threadName, String reason) {
        JSONObject exc = null;
        // When user info is present, that object itself is filled and returned, so its fields
        // appear in the report and any key of the same name is overwritten here.
        if (crashReportData.getUserInfo() == null) {
            exc = new JSONObject();
        } else {
            exc = crashReportData.getUserInfo();
        }
        try {
            exc.put("category", getCrashCategory(crashType));
            exc.put("uuid", UUID.randomUUID().toString());
            exc.put("appId", crashReportData.getAppId());
            exc.put("debug", crashReportData.isDebug());
            String crashTime;
            synchronized (fmt) {
                crashTime = fmt.format(new Date(System.currentTimeMillis()));
            }
            exc.put("crashTime", crashTime);
            exc.put("platVersion", Build.VERSION.RELEASE);
            exc.put("os-build", Build.ID);
            exc.put("deviceBrand", Build.BRAND);
            exc.put("deviceModel", Build.MODEL);
            exc.put("device-fingerprint", Build.FINGERPRINT);
            exc.put("platform", "android");
            exc.put("thread", threadName);
            exc.put("reason", reason);
        } catch (Exception e) {
            e.printStackTrace();
            NovaCodeLog.e(ReportDataFactory.class, "------>" + e.getMessage());
        }
        return exc;
    }

    /**
     * Type 3 maps to ANR, 2 to JNI, and every other type, including 1, to THROWABLE.
     */
    private static String getCrashCategory(int crashType) {
        String category = "THROWABLE";
        if (crashType == 3) {
            category = "ANR";
        }
        if (crashType == 2) {
            category = "JNI";
        }
        return category;
    }

    public static String buildCrashContent(BaseCrashReportData crashReportData, JSONObject jsonObject, String crash) {
        StringBuilder sb = new StringBuilder("");
        String crashContent = "";
        try {
            // Keys are read before crashContent is added, so the content does not include itself.
            // For {category=JNI} and crash "boom", the text is "category=JNI", three blank lines,
            // "boom", one blank line, the schema heading and then the schemas.
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject.getString(key);
                sb.append(key + "=" + value + "\n");
            }
            sb.append("\n");
            sb.append("\n");
            sb.append("\n");
            sb.append(crash);
            sb.append("\n");
            sb.append("\n");
            sb.append("Url Schema history full:\n");
            sb.append(crashReportData.getSchemas() + "\n");
            crashContent = sb.toString();
            setCrashContent(jsonObject, crashContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return crashContent;
    }

    public static void setCrashContent(JSONObject jsonObject, String crashContent) {
        try {
            jsonObject.put("crashContent", crashContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
