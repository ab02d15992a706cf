/*
 * Uploads crash reports over HTTP. report starts a new background thread for each non-empty
 * report; that thread posts the gzip-compressed text through execSync and, on success, calls the
 * caller's ReportInterface to remove the local file. execHttpSync does the blocking request and
 * turns every outcome into a boolean, so no error reaches the caller.
 */
package com.dianping.crashreport;

import android.text.TextUtils;
import android.util.Log;

import com.dianping.codelog.NovaCodeLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CrashReporter {
    public static final String TAG = CrashReporter.class.getSimpleName();
    private static final String CRASH_URL = "https://reports.example/broker-service/crashlog";

    /**
     * Callback run on the upload thread after an HTTP 200, used to delete the file that was just
     * uploaded.
     */
    public interface ReportInterface {
        public void deleteReport();
    }

    public static boolean execSync(String crashUrl, String data) {
        if (TextUtils.isEmpty(crashUrl)) return false;

        boolean isSuccess = false;
        // isSuccess starts false and is passed in only so that it can be set on a 200 response.
        return execHttpSync(crashUrl, data, isSuccess);
    }

    private static boolean execHttpSync(String crashUrl, String data, boolean isSuccess) {
        Log.i(TAG, "---------->调用了execHttpSync开始上报");

        HttpURLConnection httpurlconnection = null;
        OutputStream out = null;

        try {
            URL url = new URL(crashUrl);
            httpurlconnection = (HttpURLConnection) url.openConnection();
            httpurlconnection.setUseCaches(false);
            httpurlconnection.setReadTimeout(15 * 1000);
            // The body written below is just the gzip bytes of data, sent under this content type.
            httpurlconnection.addRequestProperty("Content-Type", "multipart/form-data");
            httpurlconnection.addRequestProperty("Accept-Encoding", "gzip");
            httpurlconnection.setDoInput(true);
            httpurlconnection.setDoOutput(true);
            httpurlconnection.setRequestMethod("POST");
            out = httpurlconnection.getOutputStream();

            out.write(CrashReportFileUtil.gzipString(data, null));
            out.flush();
            // Only status 200 counts as success; any other status returns false, and any Throwable
            // is printed, logged to NovaCodeLog and also returns false.
            int statusCode = httpurlconnection.getResponseCode();
            if (statusCode == 200) {
                isSuccess = true;
                if (httpurlconnection != null) {
                    httpurlconnection.disconnect();
                    // Nulling the connection after disconnecting keeps the finally block from
                    // disconnecting it a second time.
                    httpurlconnection = null;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            NovaCodeLog.e(CrashReporter.class, e.toString());
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (httpurlconnection != null)
                    httpurlconnection.disconnect();
            } catch (Throwable e){
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    /**
     * 上传Crash
     */
    public static void report(final int crashType, final String report, final ReportInterface ri) {
        // An empty or null report, as getReport gives for a missing or oversized file, starts no
        // thread and calls no callback.
        if (!TextUtils.isEmpty(report)) {
            Log.i(CrashReportManager.TAG, report);
            new Thread("Send Crash Report") {

                @SuppressWarnings("deprecation")
				@Override
                public void run() {
                    try {
                        boolean success = false;
                        String crashUrl = CRASH_URL;
                        success = execSync(crashUrl, report);
                        if (success) {
                            //JNI和Java异常类型上传成功后删除本地报告文件，上传ANR不用删除
                            if (crashType != 3 && ri != null) {
                                ri.deleteReport();
                            }
                            Log.d(CrashReportManager.TAG, "Crash report send success");
                        } else {
                            Log.e(CrashReportManager.TAG, "Failed to send crash report");
                        }
                    } catch (Exception e) {
                        Log.e(CrashReportManager.TAG, "Failed to send crash report " + e);
                    }
                }
            }.start();
        }
    }
}
