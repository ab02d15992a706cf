/*
 * Batches metric reports on an Android client and uploads them by HTTP POST on a background
 * executor. Two input paths share one lock, one delayed flush task on the main-thread handler and
 * one worker. send() queues MetricData that the Callback turns into requests, while addRecord()
 * queues MetricRecord that the ReportRequestFactory turns into requests. Each add cancels the
 * pending flush, then either flushes at once when its queue grows past batchSize or schedules the
 * flush again after delayMillis. A flush drains both queues under the lock, groups the items by
 * key and posts one request per group; the sampling-rate methods only forward to the config
 * singletons.
 */
package com.dianping.monitor.metric;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dianping.logreportswitcher.LogReportSwitcher;
import com.dianping.monitor.DeviceInfo;
import com.dianping.monitor.impl.BaseMonitorService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class MetricDataSendHelper implements MetricReporter {

    static {
        com.meituan.android.paladin.b.a("a9dffbec7d104d87446711e43ec8833f");
    }

    /**
     * Copied once from BaseMonitorService.DEBUG when the class loads; it gates the log output of
     * post() apart from the close errors in its finally block.
     */
    static boolean debug = BaseMonitorService.DEBUG;

    /**
     * Builds the request for one group of MetricRecord that share a name and module: buildUrl gets
     * that pair and buildBody the whole group.
     */
    public interface ReportRequestFactory {
        String buildUrl(String name,String module);
        String buildBody(List<MetricRecord> records);
    }
    /**
     * The metric data form: the owner gives the URL for an app id and union id and turns a batch
     * of data into the body.
     */
    public interface Callback {
        String getUrl(String encodeString, String appId);
        String transformSendData(List<MetricData> eventDataList);
    }
    /**
     * Null when the Callback constructor is used; the flush worker then returns right after the
     * MetricData pass and never touches pending.
     */
    private final ReportRequestFactory requestFactory;
    /**
     * Set only by the Callback constructor; when it is null, flushPendingData clears the queued
     * MetricData without sending it.
     */
    private Callback callback;
    private final List<MetricData> pendingData = new ArrayList<>();
    /**
     * Shared by every instance. With an unbounded queue a ThreadPoolExecutor never grows past its
     * one core thread, so flushes and config loads run one at a time in submission order.
     */
    private static final Executor executor = new ThreadPoolExecutor(1, 2, 30,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * Guards both pendingData and pending; it is held only while adding to a list or swapping one
     * out, never during network I/O.
     */
    private final Object lock = new Object();
    private final List<MetricRecord> pending = new ArrayList<>();
    /**
     * A single Runnable per instance, so handler.removeCallbacks can cancel the timer set by
     * either send() or addRecord().
     */
    private Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            flushPending();
        }
    };
    /**
     * Timers fire on the main looper, but flushPending only hands work to the executor, so the
     * network calls stay off the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The queue flushes at once when its size exceeds this value: with batchSize 20, the 21st
     * queued item triggers it.
     */
    private final int batchSize;
    private final long delayMillis;

    /**
     * With this constructor callback stays null, so only addRecord() data is uploaded and send()
     * data is cleared at flush time.
     */
    public MetricDataSendHelper(ReportRequestFactory requestFactory,int batchSize,long delayMillis) {
        this.requestFactory = requestFactory;
        this.batchSize = batchSize;
        this.delayMillis = delayMillis;
    }

    /**
     * Passes a null factory, so records given to addRecord() are queued but the worker never
     * drains or posts them.
     */
    public MetricDataSendHelper(Callback callback, int batchSize, long delayMillis) {
        this((ReportRequestFactory) null, batchSize, delayMillis);
        this.callback = callback;
    }

    /** Reads the metric sampling rates, off the calling thread. */
    public void initSamplingConfig() {
        // Loads MetricSamplingConfig, a different store from the SampleRateConfig used by
        // getSampleRate and refreshSampleRates.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                MetricSamplingConfig.getInstance().buildOrUpdateSamplingConfig();
            }
        });
    }

    /** The sampling rate (0..1000) configured for the metric, or -1. */
    public int getConfigRateData(String name) {
        return MetricSamplingConfig.getInstance().getConfigRateData(name);
    }

    /** Keeps the data; a batch goes out when more than batchSize wait or delayMillis passed. */
    public void send(MetricData data) {
        if (data == null) return;
        boolean immediate;
        // The size is read under the same lock as the add, so concurrent senders cannot both miss
        // the threshold.
        synchronized (lock) {
            pendingData.add(data);
            immediate = pendingData.size() > batchSize;
        }
        // Cancelling first keeps at most one timer pending. Because every add restarts it, items
        // arriving faster than delayMillis and below batchSize postpone the flush until
        // delayMillis after the last add.
        handler.removeCallbacks(flushTask);
        if (immediate) {
            flushPending();
        } else {
            handler.postDelayed(flushTask, delayMillis);
        }
    }

    /**
     * Runs on the executor as the first step of every flush. With appId "10" and unionIds "a",
     * "b", "a", the keys give two groups, "10-a" holding two items and "10-b" holding one, and
     * each group becomes one post().
     */
    private void flushPendingData() {
        List<MetricData> sendList;
        synchronized (lock) {
            // Copying and clearing under the lock lets new items queue while this batch is being
            // sent.
            sendList = new ArrayList<>(pendingData);
            pendingData.clear();
        }
        // The queue was already cleared, so without a Callback the drained data is discarded here.
        if (sendList.isEmpty() || callback == null) return;
        Map<String, List<MetricData>> groups = new HashMap<>();
        for (MetricData one : sendList) {
            String key = one.appId + "-" + one.unionId;
            List<MetricData> group = groups.get(key);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(key, group);
            }
            group.add(one);
        }
        for (List<MetricData> group : groups.values()) {
            // The group's first item supplies both values: its appId is passed as the first getUrl
            // argument and its unionId as the second.
            post(callback.getUrl(group.get(0).appId, group.get(0).unionId), callback.transformSendData(group));
        }
    }

    /**
     * 刷新采样率（从 LogReportSwitcher 获取）
     */
    public void refreshSampleRates() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SampleRateConfig.getInstance().loadSampleRates();
            }
        });
    }

    @Override
    public int getSampleRate(String key){
        // Reads SampleRateConfig case-insensitively; -1 means no rate is known, which is also the
        // result before the first successful load.
        return SampleRateConfig.getInstance().findSampleRate(key);
    }

    @Override
    public void addRecord(MetricRecord record) {
        // Same batching as send(), but it feeds pending; a record is dropped before queuing unless
        // LogReportSwitcher enables both the "base" and the "metric" switch.
        if (!LogReportSwitcher.getInstance().isEnabled("base")||
                !LogReportSwitcher.getInstance().isEnabled("metric")) {
            return;
        }
        if (record == null ) return;
        boolean immediate;
        synchronized (lock) {
            pending.add(record);
            immediate = pending.size() > batchSize;
        }
        handler.removeCallbacks(flushTask);
        if (immediate) {
            flushPending();
        } else {
            handler.postDelayed(flushTask, delayMillis);
        }
        return;
    }

    /**
     * All work runs on the executor in this order: the MetricData queue, a sample-rate reload,
     * then the MetricRecord queue grouped by name and module. For example, records (page, net),
     * (page, net) and (load, ui) give two batches, keyed "page-net" and "load-ui".
     */
    private void flushPending() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                flushPendingData();
                if (requestFactory == null) return;
                // Rates are reloaded before each record upload; the reload returns early when the
                // switcher's JSON has not changed.
                SampleRateConfig.getInstance().loadSampleRates();
                List<MetricRecord> sendList;
                synchronized (lock) {
                    sendList = new ArrayList<>(pending);
                    pending.clear();
                }
                if (sendList.isEmpty()) return;
                Map<String,List<MetricRecord>> groupRecords = new HashMap<>();
                for(MetricRecord one:sendList) {
                    String key = one.name + "-" + one.module ;
                    List<MetricRecord> record;
                    if (groupRecords.containsKey(key)) {
                        record = groupRecords.get(key);
                    } else {
                        record = new ArrayList<>();
                        groupRecords.put(key,record);
                    }
                    record.add(one);
                }
                for(List<MetricRecord> one:groupRecords.values()) {
                    sendBatch(one);
                }
            }
        });
    }

    /**
     * From flushPending the list is never empty, and its first record supplies the name and module
     * the whole group shares.
     */
    private void sendBatch(List<MetricRecord> records) {
        if (records == null || records.isEmpty()) return;
        String name = records.get(0).name;
        String module = records.get(0).module;
        post(requestFactory.buildUrl(name,module), requestFactory.buildBody(records));
    }

    /**
     * Sends one compressed request and reports the outcome only through debug logs. Every failure,
     * including an unparsable url or a null content, ends in the catch, so no error reaches the
     * caller and the batch is not sent again.
     */
    private void post(String url, String content) {
        if (debug) Log.d("MetricDataSendHelper","url URL : " +url);
        HttpURLConnection connection = null;
        OutputStream out = null;
        InputStream in = null;

        try {
            URL urlObj = new URL(url);
            connection = (HttpURLConnection) urlObj.openConnection();
            connection.setReadTimeout(15000);
            connection.setConnectTimeout(15000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // getBytes uses the platform default charset, which is UTF-8 on Android, and the bytes
            // pass through DeviceInfo.compress before being written.
            byte[] body = DeviceInfo.compress(content.getBytes());
            out = connection.getOutputStream();
            out.write(body);

            in = connection.getInputStream();
            int code = connection.getResponseCode();
            // Integer division keeps the hundreds digit: 204 / 100 is 2, so any 2xx counts as
            // success, while 302 gives 3.
            boolean success = (code / 100) == 2;
            if (success) {
                if (debug) Log.d("MetricDataSendHelper","Metric report send success, code: " + code);
            } else {
                if (debug) Log.e("MetricDataSendHelper","Failed to send Metric report, code: " + code);
            }

        } catch (Exception e) {
            if (debug) {
                e.printStackTrace();
                Log.e("MetricDataSendHelper","Failed to send Metric report");
            }
        } finally {
            // The streams are closed before disconnect on every path, including after an
            // exception.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }

        }
    }
    @Override
    public void flush() {
        // Starts a flush at once without cancelling the pending timer, so that timer may later run
        // a flush that finds both queues empty.
        flushPending();

    }

}
