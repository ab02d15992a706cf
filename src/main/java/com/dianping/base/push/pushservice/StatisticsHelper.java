/*
 * Sends push status log entries to a report endpoint in the background, and caches them in a local
 * database when a send fails. report hands each non-empty entry to a shared executor.
 * reportInternal then joins every cached entry with the new one into one JSON body, posts it, and
 * clears the cache on a 2xx reply. The single instance keeps its context in a static field, which
 * is used to pick the endpoint and to read the push token.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.util.PushExecutors;
import com.meituan.android.paladin.b;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatisticsHelper {

    private static final String TAG = StatisticsHelper.class.getSimpleName();

    private static final String REPORT_URL = "https://push.example/sdklog/report";
    private static final String REPORT_URL_BETA = "https://push-beta.example/sdklog/report";

    private static Context mContext;
    private static StatisticsHelper instance = null;
    private StatisticsDBManager mDbManager;

    private static final int TIMEOUT = 15000;

    static {
        b.a("930c20075570395015fd397efb74f203");
    }

    /**
     * The context from the first call is the one kept, and later arguments are ignored.
     */
    public static synchronized StatisticsHelper instance(Context context) {
        if (instance == null) {
            synchronized (StatisticsHelper.class) {
                if (instance == null) {
                    instance = new StatisticsHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * If creating the database manager throws, mDbManager stays null and reportInternal drops
     * every log without sending or caching it.
     */
    private StatisticsHelper(Context context) {
        mContext = context;
        try {
            mDbManager = new StatisticsDBManager(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty strings are dropped here. Otherwise the send runs on the PushExecutors
     * executor, so this returns before any network work.
     */
    public synchronized void report(final String log) {
        if (TextUtils.isEmpty(log)) {
            return;
        }
        PushExecutors.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                reportInternal(log);
            }
        });
    }

    private void reportInternal(String log) {
        if (mDbManager == null) {
            return;
        }

        URL url = null;
        HttpURLConnection handle = null;
        long start = 0;
        OutputStream os = null;
        try {
            // The endpoint is chosen again on every send, so switching the environment takes
            // effect on the next report.
            if (Push.environment.isBetaEnvironment(mContext)) {
                url = new URL(REPORT_URL_BETA);
            } else {
                url = new URL(REPORT_URL);
            }

            // Taken before the connection opens, so the reported duration covers connecting,
            // writing and waiting for the response.
            start = SystemClock.elapsedRealtime();
            handle = (HttpURLConnection) url.openConnection();
            handle.setRequestProperty("PushToken", Push.getToken(mContext));
            handle.setRequestProperty("SdkVersion", Push.SDK_VERSION);
            handle.setRequestProperty("AppName", Push.appid);
            handle.setRequestProperty("PhoneType", String.valueOf(1));

            handle.setRequestMethod("POST");
            handle.setConnectTimeout(TIMEOUT);
            handle.setUseCaches(false);
            handle.setReadTimeout(TIMEOUT);
            handle.setDoInput(true);
            handle.setDoOutput(true);

            handle.connect();

            // The cache is read only after connect succeeds, and the new log goes last. For
            // example, two cached entries plus one new entry give {"logarray":[c1,c2,new]} with
            // array length 3. Any entry that is not a JSON object throws, which sends control to
            // the catch block.
            ArrayList<String> logsArray = mDbManager.getCachedLogs();
            logsArray.add(log);
            JSONArray array = new JSONArray();
            Iterator<String> ite = logsArray.iterator();
            while (ite.hasNext()) {
                String logObject = ite.next();
                JSONObject jo = new JSONObject(logObject);
                array.put(jo);
            }
            JSONObject messageLogArray = new JSONObject();
            messageLogArray.put("logarray", array);
            PushLog.info(TAG, "size " + array.length() + " logsArray to be sent,log: " + messageLogArray.toString());

            os = handle.getOutputStream();
            os.write(messageLogArray.toString().getBytes("UTF-8"));

            int responseCode = handle.getResponseCode();
            // Integer division maps every code from 200 to 299 to 2, so any 2xx counts as success.
            if ((responseCode / 100 == 2)) {
                PushLog.info(TAG, "Log send successfully, count = " + logsArray.size());
                // Clears the whole cache, including the older entries that were just sent in this
                // body.
                mDbManager.removeCachedLogs();
            } else {
                PushLog.info(TAG, "Failed to send log,responseCode: " + responseCode + ",responseMessage: " + handle.getResponseMessage() + "; cache to database");
                // Only the new log is cached here, and the older cached entries are not removed.
                mDbManager.cacheLog(log);
            }
            if (Push.getMonitor() != null) {
                // Reports the HTTP code and the elapsed milliseconds since start.
                Push.getMonitor().pv4(0, "pushsdklogreport", 0, 1, handle.getResponseCode(), 0, 0, (int) (SystemClock.elapsedRealtime() - start), null, null, 1);
            }
        } catch (Throwable e) {
            // Any failure, including a connect error or bad JSON, caches just the new log. The
            // monitor then gets code -100 and zero duration.
            PushLog.error(TAG, e.toString());
            PushLog.info(TAG, "Failed to send log, cache to database");
            mDbManager.cacheLog(log);
            if (Push.getMonitor() != null) {
                Push.getMonitor().pv4(0, "pushsdklogreport", 0, 1, -100, 0, 0, 0, null, e.toString(), 1);
            }
        } finally {
            if (handle != null) {
                handle.disconnect();
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    PushLog.error(TAG, e.toString());
                }
            }
        }
    }
}
