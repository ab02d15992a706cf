/*
 * A process-wide metric reporter that queues metric records in a MetricDataSendHelper and builds
 * the URL and body for each upload. getInstance lazily creates a single instance under
 * double-checked locking and starts its sample-rate refresh. The constructor fills a fixed list of
 * base parameters shared by every body: a constant 1, the app code, the app version name and the
 * OS name. It then creates the helper with this object as its request factory and registers with
 * the listener hub. addMetric, flush and getCount all delegate to that helper.
 */
package com.dianping.monitor.impl;

import android.content.Context;
import android.util.Log;

import com.dianping.monitor.DeviceInfo;
import com.dianping.monitor.MonitorConfig;
import com.dianping.monitor.metric.MetricDataSendHelper;
import com.dianping.monitor.metric.MetricFormatter;
import com.dianping.monitor.metric.MetricListenerHub;
import com.dianping.monitor.metric.MetricRecord;
import com.dianping.monitor.metric.MetricReporter;
import com.dianping.networklog.NetworkLog;
import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;
import java.util.List;

class CatMetricReporter2 implements MetricDataSendHelper.ReportRequestFactory, MetricReporter {
    private static final String URL_KEY_PRJ = "p";
    private static final String URL_KEY_VER = "v";
    private static final int URL_VER = 3;
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed reporter.
     */
    private static volatile CatMetricReporter2 instance;

    static {
        PaladinResources.record("bb9371acf2444ad615597113092a41bf");
    }

    /**
     * Read once at class initialisation, so later changes to BaseMonitorService.DEBUG do not
     * affect this class.
     */
    private static boolean debug = BaseMonitorService.DEBUG;
    private static final String TAG = "CatMetric/V3";
    private static final String MC_TAG = "catmetrics";
    private static final String[] tags = new String[]{MC_TAG};

    private final MetricDataSendHelper metricStore;
    /**
     * Filled once in the constructor and passed to MetricFormatter unchanged for every body, in
     * the order the values were added.
     */
    private final List<String> baseParams = new ArrayList<String>();

    public static CatMetricReporter2 getInstance(Context context) {
        if (instance == null) {
            synchronized (CatMetricReporter2.class) {
                if (instance == null) {
                    instance = new CatMetricReporter2(context);
                    // Only the thread that creates the instance reaches this call, so the
                    // sample-rate refresh is started once per process.
                    instance.start();
                }
            }
        }
        return instance;
    }

    private CatMetricReporter2(Context context) {
        baseParams.add(String.valueOf(1));
        baseParams.add(String.valueOf(DeviceInfo.getAppCode(context)));
        baseParams.add(DeviceInfo.getAppVersionName());
        baseParams.add(DeviceInfo.getOsName());

        int sampleRateRefreshInterval = MonitorConfig.getSampleRateRefreshInterval();
        long sampleRateRefreshTimeout = MonitorConfig.getSampleRateRefreshTimeout();
        metricStore = new MetricDataSendHelper(this, sampleRateRefreshInterval, sampleRateRefreshTimeout);
        // Registration comes after metricStore is assigned, so the hub never holds a reporter
        // without its store.
        MetricListenerHub.getInstance().register(this);
    }

    private void start() {
        metricStore.refreshSampleRates();
    }

    @Override
    public int getCount(String id) {
        // The count is the helper's current sample rate for this id.
        return metricStore.getSampleRate(id);
    }

    @Override
    public void addMetric(MetricRecord mr) {
        metricStore.addRecord(mr);
    }

    @Override
    public void flush() {
        if (debug) {
            Log.d(TAG, "cat metric flush.");
        }
        metricStore.flush();
    }

    @Override
    public String buildUrl(String project, String unionId) {
        String urlOrigin = CatConfig.getReportUrl();

        StringBuilder builder = new StringBuilder();
        // For example, a report URL U, project "x" and unionId "abc" give "U?p=x&v=3&unionId=abc".
        // A null unionId leaves out the last parameter.
        builder.append(urlOrigin).append("?")
                .append(URL_KEY_PRJ).append("=").append(project).append("&")
                .append(URL_KEY_VER).append("=").append(URL_VER);
        if (unionId != null) {
            builder.append("&unionId=").append(unionId);
        }
        String url = builder.toString();
        if (debug) {
            Log.d(TAG, "url URL : " + url);
        }
        return url;
    }

    @Override
    public String buildBody(List<MetricRecord> requestMetric) {
        String rawContent = MetricFormatter.format(baseParams, requestMetric);
        if (debug) {
            Log.d(TAG, "cat metric send data: " + rawContent);
        }
        // The same formatted text is written to NetworkLog under the "catmetrics" tag before being
        // returned as the request body.
        NetworkLog.write(rawContent, 5, tags);
        return rawContent;
    }
}
