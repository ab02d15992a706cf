/*
 * Builds crash reports as JSON with device and app details, and posts report strings over HTTP.
 * getCrashObject starts from the user info JSON and adds app, time, build, thread and reason
 * fields; setCrashContent adds the crash text. sendCrash posts a report string on a new thread,
 * choosing the debug or production endpoint by searching the text for "debug=true". On a 200
 * response it calls deleteReport.
 */
package com.dianping.crashreport.http;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.crashreport.init.BaseCrashReportData;
import com.dianping.crashreport.util.CrashReportHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class CrashReportHttpService {

    /**
     * SimpleDateFormat is not thread-safe, so getCrashObject formats with it only while holding a
     * lock on this shared instance.
     */
    private static final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private static final String CRASH_URL = "https://crash.example/broker-service/crashlog";

    private static final String DEBUG_CRASH_URL = "https://crash-beta.example/broker-service/crashlog";

    /**
     * 同步执行http post请求
     *
     * @param httpUrl
     * @param jsonStr
     * @return
     */
    public static boolean execSync(String httpUrl, String jsonStr) {
        // Stays false unless the server answers exactly 200; an empty or null URL returns false
        // without connecting.
        boolean result = false;
        if (!TextUtils.isEmpty(httpUrl)) {
            HttpURLConnection conn = null;
            OutputStream output = null;
            try {
                URL url = new URL(httpUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setUseCaches(false);
                conn.setReadTimeout(15000);
                conn.addRequestProperty("Content-Type", "multipart/form-data");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                // write data
                output = conn.getOutputStream();
                // The body is sent as UTF-8 bytes; a null jsonStr throws here, which is caught and
                // leads to false.
                byte[] buffer = jsonStr.getBytes("utf8");
                output.write(buffer);
                output.flush();
                conn.connect();
                // Reading the response code completes the request; other codes such as 201 or 204
                // count as failure.
                int rcode = conn.getResponseCode();
                result = rcode == 200;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed and the connection dropped on both the success and the
                // exception paths.
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return result;
    }

    /**
     * 组装基于JSONObject组装CrashReport
     *
     * @param crashReportData
     * @param thread
     * @param reason
     * @return
     */
    public static JSONObject getCrashObject(BaseCrashReportData crashReportData, String thread, String reason) {
        // A non-null user info object is filled in directly, not copied, so the caller's object
        // also gets every key added below.
        JSONObject object = crashReportData.getUserInfo() == null ? new JSONObject() : crashReportData.getUserInfo();
        // If any put throws, the exception is logged and the object is returned with only the keys
        // added so far.
        try {
            object.put("appId", crashReportData.getAppId());
            object.put("debug", crashReportData.isDebug());
            String crashTime;
            synchronized (fmt) {
                crashTime = fmt.format(new Date(System.currentTimeMillis()));
            }
            object.put("crashTime", crashTime);
            object.put("platVersion", Build.VERSION.RELEASE);
            object.put("os-build", Build.ID);
            object.put("deviceBrand", Build.BRAND);
            object.put("deviceModel", Build.MODEL);
            object.put("device-fingerprint", Build.FINGERPRINT);
            object.put("platform", "android");
            //crash原因
            object.put("thread", thread);
            object.put("reason", reason);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }


    public static void setCrashContent(JSONObject object, String content) {
        try {
            //异常信息
            object.put("crashContent", content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only after an upload gets a 200 response.
     */
    public interface ReportInterface {
        //删除缓存的Report数据
        void deleteReport();
    }


    public static void sendCrash(final String report, final ReportInterface reportInterface) {
        // A null or empty report is neither logged nor sent.
        if (!TextUtils.isEmpty(report)) {
            Log.i(CrashReportHelper.TAG, report);
            // The upload runs on its own thread, so sendCrash returns at once and gives the caller
            // no success signal except the callback.
            new Thread("Send Crash Report") {
                @Override
                public void run() {
                    try {
                        String url;
                        // The endpoint is chosen by a plain text search of the report string, not
                        // by parsing it.
                        if (report.contains("debug=true")) {
                            url = DEBUG_CRASH_URL;
                        } else {
                            url = CRASH_URL;
                        }
                        boolean isSuccess = execSync(url, report);
                        if (isSuccess) {
                            if (reportInterface != null) {
                                reportInterface.deleteReport();
                            }
                            Log.d(CrashReportHelper.TAG, "Crash report send success");
                        } else {
                            Log.e(CrashReportHelper.TAG, "Failed to send crash report");
                        }
                    } catch (Exception e) {
                        Log.e(CrashReportHelper.TAG, "Failed to send crash report "+e);
                    }
                }
            }.start();
        }
    }

}
