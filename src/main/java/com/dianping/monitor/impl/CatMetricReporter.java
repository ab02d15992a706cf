/*
 * Batches metric records in memory and uploads them to a metric endpoint over HTTP. report() adds
 * each record to a lock-guarded pending list. It then either flushes at once when more than 15
 * records are waiting, or restarts a 15-second timer on the main-thread handler. Both paths end in
 * flushPending(), which runs on the shared executor: it snapshots and clears the pending list,
 * groups records by name and module, and passes each group to uploadBatch(), which builds a JSON
 * payload with the device tags gathered at construction and POSTs it. Sample rates come from
 * SampleRateConfig, which is reloaded when the instance is created and before every flush.
 */
package com.dianping.monitor.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.logreportswitcher.LogReportSwitcher;
import com.dianping.monitor.DeviceInfo;
import com.dianping.monitor.metric.MetricRecord;
import com.dianping.monitor.metric.MetricReporter;
import com.dianping.monitor.metric.SampleRateConfig;
import com.dianping.networklog.NetworkLog;
import com.meituan.android.paladin.PaladinResources;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public final class CatMetricReporter implements MetricReporter {
    private static final String TAG = "CatMetric/Old";
    /**
     * Lazily created singleton; volatile so the double-checked read in getInstance sees a fully
     * built object.
     */
    private static volatile CatMetricReporter instance;
    /**
     * Guards pendingMetrics, which report() callers write and the executor thread drains.
     */
    private final Object lock = new Object();
    private final List<MetricRecord> pendingMetrics = new ArrayList<>();
    /**
     * A single reused Runnable, so handler.removeCallbacks in report() can cancel the delayed
     * flush posted earlier.
     */
    private Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            flushPending();
        }
    };
    private final Handler handler;
    static boolean debugEnabled;
    /**
     * Device-level tags sent as commonTags in every payload; filled once in the constructor and
     * only read afterwards.
     */
    private final Map<String, String> commonTags = new HashMap<>();
    /**
     * Category list passed to NetworkLog.write with every uploaded payload.
     */
    private static final String[] categories;
    private static final Executor executor;

    static {
        PaladinResources.register("9a627c3f99b9c57c4c02e3ca74125b47");
        debugEnabled = BaseMonitorService.DEBUG;
        categories = new String[]{"catmetrics"};
        // Core size 1 with an unbounded queue, so the pool never grows past one thread, and
        // sample-rate loads and flushes run one after another in submission order.
        executor = (Executor)new ThreadPoolExecutor(1, 2, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    private CatMetricReporter(Context context) {
        // Bound to the main looper, so the 15-second flush timer fires on the main thread and only
        // hands the work to the executor.
        handler = new Handler(Looper.getMainLooper());
        commonTags.put("platform", String.valueOf(1));
        commonTags.put("sysVersion", DeviceInfo.getSystemVersion());
        commonTags.put("appVersion", String.valueOf(DeviceInfo.getAppVersion(context)));
        commonTags.put("model", DeviceInfo.getModel());
    }

    public static CatMetricReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (CatMetricReporter.class) {
                if (instance == null) {
                    // Only the first caller's context is used to read the app version; contexts
                    // passed later are ignored.
                    instance = new CatMetricReporter(context);
                    instance.refreshConfig();
                }
            }
        }
        return instance;
    }

    private void refreshConfig() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SampleRateConfig.getInstance().loadSampleRates();
            }
        });
    }


    @Override
    public int getSampleRate(String conKey) {
        // Delegates to SampleRateConfig; MetricBuilderImpl treats -1 as no sampling and otherwise
        // compares the result against a 0..1000 draw.
        return SampleRateConfig.getInstance().findSampleRate(conKey);
    }

    @Override
    public void report(MetricRecord metricRecord) {

        // Both the "base" and "metric" switches must be on; otherwise the record is dropped, not
        // queued.
        if (!LogReportSwitcher.getInstance().isEnabled("base") || !LogReportSwitcher.getInstance().isEnabled("metric")) return;

        if (metricRecord == null) return;

        boolean shouldFlush = false;
        synchronized (lock) {
            pendingMetrics.add(metricRecord);
            // A flush is forced once the list exceeds 15 entries, i.e. when the 16th record is
            // added before anything has drained it.
            shouldFlush = pendingMetrics.size() > 15;
        }

        // Removing the posted timer first makes the delay a debounce: every report restarts the
        // 15-second wait, so while reports keep arriving faster than that, flushing happens only
        // through the size threshold.
        handler.removeCallbacks(flushTask);
        if (shouldFlush) {
            flushPending();
        } else {
            handler.postDelayed(flushTask, 15000);
        }
    }
    /**
     * Builds {"commonTags": {...}, "data": [...]} with one entry per record holding kvs, tags, ts
     * and an optional extra; a record whose fields fail to serialize is still appended with
     * whatever was put before the failure.
     */
    private JSONObject buildPayload(List<MetricRecord> batch) {
        JSONObject root = new JSONObject();
        JSONArray dataArray = new JSONArray();

        for (MetricRecord retry : batch) {
            JSONObject item = new JSONObject();
            try {
                item.put("kvs", valuesToJson(retry.values));
                item.put("tags", tagsToJson(retry.tags));
                // ts carries MetricRecord.value, which MetricBuilderImpl fills with epoch seconds.
                item.put("ts", retry.value);
                if (!TextUtils.isEmpty(retry.pageUrl)) {
                    item.put("extra", retry.pageUrl);
                }
            } catch (Exception e) {
                if(debugEnabled)
                    e.printStackTrace();
            }
            dataArray.put(item);
        }

        try {
            root.put("commonTags", tagsToJson(this.commonTags));
            root.put("data", dataArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * 将float数值列表转换为JSONArray
     */
    private JSONArray floatsToJson(List<Float> values){
        // Returns null for a null or empty list; valuesToJson then puts that null, which org.json
        // treats as removing the key, so such a metric key is left out of kvs.
        JSONArray jsonArr = null;
        if (values != null && !values.isEmpty()) {
            jsonArr = new JSONArray();
            for (Float val : values) {
                try {
                    jsonArr.put(val.doubleValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonArr;
    }

    /**
     * Returns null for a null or empty map, so buildPayload's put drops the tags or commonTags key
     * instead of sending an empty object.
     */
    private JSONObject tagsToJson(Map<String, String> tags) throws JSONException {
        JSONObject jsonTags = null;
        if (tags != null && !tags.isEmpty()) {
            jsonTags = new JSONObject();
            for (Map.Entry<String, String> tag : tags.entrySet()) {
                jsonTags.put(tag.getKey(), tag.getValue());
            }
        }
        return jsonTags;
    }

    private JSONObject valuesToJson(Map<String, List<Float>> kvs) throws JSONException {
        JSONObject jsonKvs = null;
        if (kvs != null && !kvs.isEmpty()) {
            jsonKvs = new JSONObject();
            for (Map.Entry<String, List<Float>> kv : kvs.entrySet()) {
                jsonKvs.put(kv.getKey(), floatsToJson(kv.getValue()));
            }
        }
        return jsonKvs;
    }

    /**
     * Always hands the work to the executor, so the main-thread callers (the timer and report)
     * never block on network I/O.
     */
    private void flushPending() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Sample rates are reloaded on every flush, before the list is drained.
                SampleRateConfig.getInstance().loadSampleRates();
                List<MetricRecord> toProcess;
                synchronized (lock) {
                    // Copy-then-clear under the lock, so records reported during the upload go
                    // into a fresh batch instead of being sent twice or lost.
                    toProcess = new ArrayList<>(pendingMetrics);
                    pendingMetrics.clear();
                }
                if (toProcess.isEmpty()) return;

                Map<String, List<MetricRecord>> groups = new HashMap<>();
                for (MetricRecord m : toProcess) {
                    // Key is name and module joined by a dash; e.g. records (name "5", module "a")
                    // and ("5", "a") share one upload while ("5", "b") gets its own, since
                    // uploadBatch puts both values in the URL.
                    String key = m.name + "-" + m.module;
                    List<MetricRecord> list = groups.containsKey(key)
                            ? groups.get(key) : new ArrayList<MetricRecord>();
                    list.add(m);
                    groups.put(key, list);
                }

                for (List<MetricRecord> ml : groups.values()) {
                    uploadBatch(ml);
                }
            }
        });
    }

    private void uploadBatch(List<MetricRecord> batch) {
        if (batch == null || batch.isEmpty()) return;

        // All records in a batch share name and module because of the grouping in flushPending, so
        // the first record supplies the p and unionId query values.
        String baseUrl = CatConfig.getMetricReportUrl();
        String prefix = batch.get(0).name;
        String unionId = batch.get(0).module;


        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(baseUrl).append("?");
        urlBuilder.append("p=").append(prefix).append("&");
        urlBuilder.append("v=2");
        // unionId is left out when module is null; an empty module still adds "&unionId=".
        if (unionId != null) {
            urlBuilder.append("&unionId=").append(unionId);
        }

        String targetUrl = urlBuilder.toString();
        if (debugEnabled) {
            Log.d(TAG, "url URL : " + targetUrl);
        }

        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            URL url = new URL(targetUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");

            JSONObject object = this.buildPayload(batch);
            if(debugEnabled)
                Log.d(TAG, "object json: " + object);
            // The plain JSON is also written to NetworkLog under the categories list before the
            // body is encoded.
            NetworkLog.write(object.toString(), 5, categories);
            // The request body is the JSON bytes passed through DeviceInfo.encodePayload, not raw
            // JSON.
            byte[] reportData = DeviceInfo.encodePayload(object.toString().getBytes());
            out = conn.getOutputStream();
            out.write(reportData);
            in = conn.getInputStream();
            // Only 200-299 counts as success; there is no retry, and failed records are not put
            // back because flushPending already cleared them.
            int code = conn.getResponseCode();
            boolean success = (code / 100) == 2;
            if (success) {
                if(debugEnabled)
                    Log.d(TAG, "Metric report send success, code: " + code);
            } else {
                if(debugEnabled)
                    Log.e(TAG, "Failed to send Metric report, code: " + code);
            }
        } catch (Exception e) {
            if(debugEnabled) {
                e.printStackTrace();
                Log.e(TAG, "Failed to send Metric report");
            }
        } finally {
            // Streams and the connection are released in finally whether the upload succeeded or
            // threw.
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
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public void flush() {
        // Posts the same executor task without cancelling a pending 15-second timer, which later
        // runs on an empty or refilled list.
        flushPending();
    }
}
