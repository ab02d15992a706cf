/*
 * Keeps a push token, device and user ids and the notification permission state in a preference
 * store, and uploads them as JSON to a report endpoint on a background executor, either right away
 * when the token or permission changes or once per calendar day. The public entry points
 * updatePushToken, checkNotificationState and reportDaily all lead into reportIfNeeded, which
 * decides whether to queue a ReportUploadTask. The task calls back through the ReportSource
 * methods for the URL, headers and body, posts the body, and passes the outcome to markUpdated,
 * which records today's date only on success. The in-memory ids are lazily loaded caches of the
 * stored values.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.sankuai.android.jarvis.Jarvis;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class MedusaPushReporter implements ReportSource {

    static {
        com.meituan.android.paladin.b.a("ec1cd178c2da57ea08bcded59d391605");
    }

    private static final String TAG = MedusaPushReporter.class.getSimpleName();
    /**
     * One executor shared by all instances; uploads run on it rather than on the caller's thread.
     */
    private static ExecutorService executor = Jarvis.a("dppush");

    private Context appContext;
    private PreferenceStore preferences;
    /**
     * Only used inside synchronized blocks in formatToday, because SimpleDateFormat is not
     * thread-safe and is reached from both caller threads and the upload thread.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private String pushToken;
    private String userId;
    private String deviceId;
    private String cityId;
    /**
     * Static, so the package name and version are resolved once per process by the first instance
     * with a usable context, then reused in every instance's headers.
     */
    private static String packageName;
    private static String appVersion;

    public MedusaPushReporter(Context context) {
        // With a null context every field stays null, so storage reads return "" and writes are
        // dropped.
        if (context == null) {
            return;
        }
        try {
            appContext = context.getApplicationContext();
            preferences = PreferenceStore.getInstance(context, "medusa");
            if (packageName == null) {
                packageName = context.getPackageName();
            }
            // The demo package rename sits inside this check, so it runs only in the instance that
            // first resolves the version; if getPackageInfo throws, appVersion stays null and a
            // later instance retries.
            if (appVersion == null) {
                appVersion = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
                if (packageName.contains("push.demo")) {
                    packageName = "com.dianping.v1";
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public void updatePushToken(String token) {
        // A changed token forces an upload at once, skipping the daily date check.
        if (refreshPushToken(token))
            reportIfNeeded(true);
        if (PushConfig.getMonitor() != null) {
            PushConfig.getMonitor().pv(0l, "set_token_medusa_report", 0, 0, 200, 0, 0, 0, null, "");
        }
    }

    private boolean refreshPushToken(String token) {
        // Reload through the getter so the comparison sees the persisted token even if no getter
        // ran yet. Example: stored "A" and token "B" gives oldtk "A", pushToken "B" and returns
        // true; a second call with "B" returns false.
        pushToken = getPushToken();
        if (!pushToken.equals(token)) {
            putStoredString("oldtk", pushToken);
            pushToken = token;
            putStoredString("pushToken", token);
            return true;
        }
        return false;
    }

    private String getStoredString(String key, String def) {
        // Without a store this returns "" and ignores def.
        if (preferences != null)
            return preferences.getString(key, def);
        return "";
    }

    private void putStoredString(String key, String value) {
        if (preferences != null) {
            // A null value is stored as "", keeping later equals comparisons on stored strings
            // non-null.
            preferences.putString(key, value != null ? value : "");
        }
    }

    public boolean checkNotificationState() {
        if (PushConfig.getMonitor() != null) {
            PushConfig.getMonitor().pv(0l, "check_notification_enabled_medusa_report", 0, 0, 200, 0, 0, 0, null, "");
        }
        // The stored value starts as "", which never equals "1" or "0", so the first check always
        // stores the state, forces an upload and returns true.
        String oldState = getStoredString("notificationState", "");
        String curState = NotificationManagerCompat.from(appContext).areNotificationsEnabled() ? "1" : "0";
        PushLog.debug(TAG, "setNotificationState oldState:" + oldState + " curState:" + curState);
        if (!curState.equals(oldState)) {
            putStoredString("notificationState", curState);
            reportIfNeeded(true);
            return true;
        }
        return false;
    }

    public String getCityId() {
        // An empty value counts as not loaded, so it is read from the store again on every call
        // until a non-empty one appears.
        if (TextUtils.isEmpty(cityId)) {
            cityId = getStoredString("cityID", "");
        }
        return cityId;
    }

    public String getUserId() {
        if (TextUtils.isEmpty(userId)) {
            userId = getStoredString("userID", "");
        }
        return userId;
    }

    public String getDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getStoredString("deviceID", "");
        }
        return deviceId;
    }

    public String getPushToken() {
        if (TextUtils.isEmpty(pushToken)) {
            pushToken = getStoredString("pushToken", "");
        }
        return pushToken;
    }

    public void reportDaily() {
        // Not forced, so this uploads only when a stored date exists and is not today.
        reportIfNeeded(false);
        if (PushConfig.getMonitor() != null) {
            PushConfig.getMonitor().pv(0l, "daily_medusa_report", 0, 0, 200, 0, 0, 0, null, "");
        }
    }

    public boolean needsDailyReport() {
        String lastUpdate = getStoredString("lastupdate", "");
        // Unlike the daily path of reportIfNeeded, an empty "lastupdate" counts as due here.
        return !lastUpdate.equals(formatToday());
    }

    private String formatToday() {
        synchronized (dateFormat) {
            return dateFormat.format(new Date(System.currentTimeMillis()));
        }
    }

    private void reportIfNeeded(boolean force) {
        boolean needsUpdate = force;
        if (!needsUpdate) {
            String lastUpdate = getStoredString("lastupdate", "");
            // With no stored date yet, the daily path never fires; the first date is written only
            // after a forced upload succeeds.
            if (!TextUtils.isEmpty(lastUpdate)) {
                if (!lastUpdate.equals(formatToday())) {
                    needsUpdate = true;
                }
            }
        }
        // A missing token or device id cancels the upload even when forced, because
        // buildReportJson would return null without them; each gap goes to the monitor with its
        // own code.
        if (TextUtils.isEmpty(getPushToken())) {
            if (PushConfig.getMonitor() != null) {
                PushConfig.getMonitor().pv4(0l, "medusa_report", 0, 0, -901, 0, 0, 0, null, "", 1);
            }
            needsUpdate = false;
        }
        if (TextUtils.isEmpty(getDeviceId())) {
            if (PushConfig.getMonitor() != null) {
                PushConfig.getMonitor().pv4(0l, "medusa_report", 0, 0, -902, 0, 0, 0, null, "", 1);
            }
            needsUpdate = false;
        }
        if (needsUpdate) {
            executor.execute(new ReportUploadTask(this));
        }
    }

    @Override
    public String getReportUrl() {
        return PushConfig.isTestEnv(appContext) ? "https://medusa.51ping.com/sdk/report" : "https://medusa.dianping.com/sdk/report";
    }

    @Override
    public void addRequestHeaders(HttpURLConnection conn) {
        if (conn == null) {
            return;
        }
        conn.addRequestProperty("Content-Type", "application/json");
        conn.addRequestProperty("Accept", "application/json");
        conn.addRequestProperty("ct", "2");
        conn.addRequestProperty("bundleid", packageName);
        conn.addRequestProperty("sdk", PushConfig.captchaParams);
        conn.addRequestProperty("appversion", appVersion);
        conn.addRequestProperty("cityid", getCityId());
    }

    @Override
    public JSONObject buildReportJson() {
        // The same precondition as reportIfNeeded, checked again because the task runs later on
        // another thread.
        if (TextUtils.isEmpty(getPushToken()) || TextUtils.isEmpty(getDeviceId())) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("newtk", getPushToken());
            json.put("newdid", getDeviceId());
            json.put("newuid", getUserId());
            json.put("oldtk", getStoredString("oldtk", ""));
            json.put("olddid", getStoredString("olddid", ""));
            json.put("olduid", getStoredString("olduid", ""));
            // Reads the live permission rather than the stored "notificationState".
            json.put("ps", NotificationManagerCompat.from(appContext).areNotificationsEnabled() ? "1" : "0");
        } catch (Throwable ex) {
        }
        // If a put throws, the keys added before it are kept and the object is still returned.
        return json;
    }

    @Override
    public void markUpdated(boolean result) {
        if (result) {
            // Only a successful upload writes the date, so after a failure the old date stays and
            // the next daily check tries again.
            putStoredString("lastupdate", formatToday());
        }
    }

    private static class ReportUploadTask implements Runnable {

        private ReportSource reporter;
        /**
         * Reused as the copy buffer for writing the request body and for reading the response.
         */
        private byte[] buffer = new byte[1024];

        public ReportUploadTask(ReportSource source) {
            reporter = source;
        }

        @Override
        public void run() {
            // The upload outcome, true or false, is always handed back to the source.
            reporter.markUpdated(upload());
        }

        private boolean upload() {
            JSONObject body = reporter.buildReportJson();
            PushLog.debug(TAG, "upload medusa : body :" + body);
            // A null body counts as failure without opening a connection.
            if (body == null)
                return false;
            HttpURLConnection conn = null;
            OutputStream output = null;
            InputStream input = null;
            boolean result = false;
            try {
                long nowTime = SystemClock.elapsedRealtime();
                String apiUrl = reporter.getReportUrl();
                conn = (HttpURLConnection) new URL(apiUrl).openConnection();
                reporter.addRequestHeaders(conn);
                conn.setReadTimeout(15 * 1000);
                conn.setConnectTimeout(15 * 1000);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                output = conn.getOutputStream();

                // The JSON text is sent as UTF-8 bytes, copied in chunks of up to 1024 bytes.
                InputStream is = new ByteArrayInputStream(body.toString().getBytes("UTF-8"));
                int length = 0;
                if (output != null) {
                    while ((length = is.read(buffer)) != -1) {
                        output.write(buffer, 0, length);
                    }
                    output.flush();
                }
                int responseCode = conn.getResponseCode();
                PushLog.debug(TAG, "upload medusa : response code :" + responseCode);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // For error status codes HttpURLConnection.getInputStream throws, so those land in
                // the catch and are logged with code -100 rather than the real status.
                input = conn.getInputStream();
                while ((length = input.read(buffer)) != -1) {
                    baos.write(buffer, 0, length);
                }
                String result_str = new String(baos.toByteArray());
                // A response body that is not JSON also throws and counts as failure.
                JSONObject result_json = new JSONObject(result_str);
                // Success needs both status 200 and "msg" equal to "success"; a 200 with msg
                // "fail" returns false but still records the timings below.
                if (responseCode == 200) {
                    if ("success".equals(result_json.optString("msg"))) {
                        result = true;
                    }
                }

                if (PushConfig.getMonitor() != null) {
                    // Milliseconds since just before the connection was opened, cast to int.
                    PushConfig.getMonitor().pv4(0l, "medusa_report", 0, 8, responseCode, 0, 0, (int) (SystemClock
                            .elapsedRealtime() - nowTime), null, "", 1);
                    PushConfig.getMonitor().pv(0l, "medusa_report_successful", 0, 8, responseCode, 0, 0, (int)
                            (SystemClock.elapsedRealtime() - nowTime), null, "");
                }

                PushLog.debug(TAG, "upload medusa : response msg :" + result_json.optString("msg"));
            } catch (Exception ex) {
                PushLog.error(TAG, ex.toString());
                if (PushConfig.getMonitor() != null) {
                    PushConfig.getMonitor().pv4(0l, "medusa_report", 0, 0, -100, 0, 0, 0, null, "", 1);
                }
            } finally {
                // Each resource is closed in its own try, so one failing close does not skip the
                // others.
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return result;
        }
    }
}
