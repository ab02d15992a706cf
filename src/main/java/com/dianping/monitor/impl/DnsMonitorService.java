/*
 * Collects DNS resolution results per identifier and uploads them in batches over HTTP.
 * reportWithExtra() samples and throttles each identifier, formats one tab-separated line and
 * queues it under lock. scheduleFlush() posts a single 60-second timer on the main-thread handler,
 * and when it fires the queued lines move into a ReportTask on the executor. ReportTask joins the
 * lines with newlines, and sendReport() POSTs them as one form-encoded field. reportScheduled,
 * pendingReports and lastReportTimes are shared between callers and the timer and are changed
 * under lock.
 */
package com.dianping.monitor.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.paladin.PaladinResources;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Service for DNS monitoring data collection and reporting
 */
public class DnsMonitorService {
    private static DnsMonitorService instance;
    private Context context;
    private static Executor executor = new ThreadPoolExecutor(1, 2, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * True while a delayed flush is posted, so reports within the same window share one timer.
     */
    private boolean reportScheduled;
    final Handler handler;
    /**
     * Minimum gap per uuid between accepted reports; defaults to 300000 ms (5 minutes).
     */
    private int minIntervalMs;
    /**
     * Time of the last accepted report for each uuid, read by the throttle in reportWithExtra.
     */
    private HashMap<String, Long> lastReportTimes;
    /**
     * Formatted lines waiting for the next timed flush.
     */
    private List<String> pendingReports;
    private final Object lock;
    private final Random random;
    /**
     * 0 disables sampling; otherwise reportWithExtra drops a report when a 0..99 draw is at most
     * this value.
     */
    private int sampleRate;
    static boolean debugEnabled;
    private int channel;

    static {
        PaladinResources.register("6cd7908824a56c9aa135c3d0b5fb1d8d");
        debugEnabled = BaseMonitorService.DEBUG;
    }

    private DnsMonitorService(Context context, String appId, int channel) {
        this.handler = new Handler(Looper.getMainLooper());
        this.minIntervalMs = 300000;
        this.lastReportTimes = new HashMap<String, Long>();
        this.pendingReports = new LinkedList<String>();
        this.lock = new Object();
        this.random = new Random();
        this.sampleRate = 0;
        this.context = context;
        this.channel = channel;
    }

    /**
     * The first call creates the instance; later calls return it and ignore their context and
     * channel arguments.
     */
    public static synchronized DnsMonitorService getInstance(Context context, int channel, String appId) {
        if (instance == null) {
            instance = new DnsMonitorService(context, appId, channel);
        }
        return instance;
    }

    public void setSampleRate(final int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setMinIntervalMs(final int minInterval) {
        // Non-positive values are ignored and the previous interval is kept.
        if (minInterval > 0) {
            this.minIntervalMs = minInterval;
        }
    }

    public void report(final String uuid, final List<String> ipList) {
        reportWithExtra(uuid, ipList, null);
    }

    /**
     * Report DNS monitoring data with extra field
     */
    public void reportWithExtra(final String uuid, final List<String> ipList, final String extraMsg) {
        // For sampleRate 10, draws 0 through 10 drop the report, about 11 in 100; this runs before
        // the lock and before the input checks.
        if (this.sampleRate != 0 && this.random.nextInt(100) <= this.sampleRate) {
            return;
        }
        synchronized (this.lock) {
            if (TextUtils.isEmpty(uuid) || ipList == null || ipList.isEmpty()) {
                return;
            }
            // A uuid seen within minIntervalMs is dropped; e.g. with the default 300000, a second
            // report 120 seconds after the first is ignored, while one after 301 seconds goes
            // through and restarts the clock.
            if (this.lastReportTimes.containsKey(uuid) && this.lastReportTimes.get(uuid) + this.minIntervalMs > System.currentTimeMillis()) {
                return;
            }
            this.lastReportTimes.put(uuid, System.currentTimeMillis());
            final StringBuilder sb = new StringBuilder();
            // Line format is uuid, tab, comma-joined IPs, then a tab and the extra text when
            // present; uuid "a" with ["x","y"] and no extra gives "a\tx,y".
            sb.append(uuid).append("\t");
            for (int i = 0; i < ipList.size(); ++i) {
                sb.append(ipList.get(i));
                if (i < ipList.size() - 1) {
                    sb.append(",");
                }
            }
            if (!TextUtils.isEmpty(extraMsg)) {
                sb.append("\t").append(extraMsg);
            }
            final String reportContent = sb.toString();
            this.pendingReports.add(reportContent);
            this.scheduleFlush();
        }
    }

    private void scheduleFlush() {
        // Only the first report after a flush posts a timer; later ones just add to pendingReports
        // and share the same 60-second delay.
        if (!this.reportScheduled) {
            this.reportScheduled = true;
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The batch is copied and the list cleared under the lock, so lines added
                    // while the upload runs wait for the next timer.
                    synchronized (DnsMonitorService.this.lock) {
                        if (!DnsMonitorService.this.pendingReports.isEmpty()) {
                            final List<String> batchReports = (List<String>)new LinkedList();
                            batchReports.addAll(DnsMonitorService.this.pendingReports);
                            DnsMonitorService.this.pendingReports.clear();
                            final DnsMonitorService.ReportTask reportTask = new DnsMonitorService.ReportTask(batchReports);
                            // Network work runs on the executor, not on the main thread where this
                            // timer fires.
                            DnsMonitorService.executor.execute(reportTask);
                            DnsMonitorService.this.reportScheduled = false;
                        }
                    }
                }
            }, 60000L);
        }
    }

    private void sendReport(final String content) {
        String baseUrl = CatConfig.getDnsReportUrl();

        StringBuilder urlBuilder = new StringBuilder(baseUrl);
        urlBuilder.append("v=3");

        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            URL url = new URL(urlBuilder.toString());
            if (this.debugEnabled) {
                Log.d("DNSMonitorService", "DNS URL : " + url);
            }

            conn = (HttpURLConnection) url.openConnection();
            // Matches the body, which is a single form field named content.
            conn.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            out = conn.getOutputStream();
            // build report data
            final String urlEncodedContent = URLEncoder.encode(content);
            // The body is "&content=" plus the encoded text, and it is written only when the
            // encoded text is non-empty.
            final StringBuilder postData = new StringBuilder("&content=").append(urlEncodedContent);
            if (!TextUtils.isEmpty(urlEncodedContent)) {
                out.write(postData.toString().getBytes());
            }
            in = conn.getInputStream();
            final int responseCode = conn.getResponseCode();
            // Only 2xx counts as success; either way the outcome is only logged and the lines are
            // not queued again.
            final boolean success = responseCode / 100 == 2;
            if (success) {
                if (this.debugEnabled) {
                    Log.d("DNSMonitorService", "DNS report send success");
                }
            } else if (this.debugEnabled) {
                Log.e("DNSMonitorService", "Failed to send DNS report");
            }
        } catch (Exception e) {
            if (this.debugEnabled) {
                Log.e("DNSMonitorService", "Failed to send DNS report " + e);
            }
        } catch (Error error) {
            if (this.debugEnabled) {
                Log.e("DNSMonitorService", "Failed to send DNS report " + error);
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Executor task that owns one drained batch and turns it into the request body.
     */
    private class ReportTask implements Runnable {
        private List<String> reports;

        public ReportTask(final List<String> reports) {
            this.reports = reports;
        }

        @Override
        public void run() {
            final StringBuilder sb = new StringBuilder();
            if (this.reports != null && !this.reports.isEmpty()) {
                for (final String report : this.reports) {
                    // Every line, including the last, ends with a newline; lines "a\tx" and "b\ty"
                    // give "a\tx\nb\ty\n".
                    sb.append(report).append("\n");
                }
            }
            final String content = sb.toString();
            sendReport(content);
        }
    }
}
