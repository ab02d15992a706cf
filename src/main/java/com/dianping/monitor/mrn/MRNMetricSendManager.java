/*
 * Process-wide sender for MRN metrics using the new text protocol. Records are passed to a
 * MetricDataSendHelper, built with a configured cumulative count and upload interval. The helper
 * calls back here to serialize a list of records with the shared device tags and to build the
 * upload URL. The instance registers itself with the background task manager, and flush forwards
 * to the helper.
 */
package com.dianping.monitor.mrn;

import android.content.Context;
import android.util.Log;

import com.dianping.monitor.CatGlobalConfig;
import com.dianping.monitor.impl.BaseMonitorService;
import com.dianping.monitor.impl.CatConfig;
import com.dianping.monitor.metric.MetricData;
import com.dianping.monitor.metric.MetricDataSendHelper;
import com.dianping.monitor.metric.MetricSender;
import com.dianping.monitor.metric.MetricSenderBgTaskMgr;
import com.dianping.monitor.metric.MetricUtils;
import com.dianping.networklog.Logan;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

class MRNMetricSendManager implements MetricDataSendHelper.Callback, MetricSender {

    static {
        b.a("64fffffa00865d3236628dd26092b1d3");
    }

    private final static String TAG = "CatMetric/Mrn";

    static boolean DEBUG = BaseMonitorService.DEBUG;
    private final static int VERSION = 1;

    private final static String[] LOGAN_TAGS = new String[]{"mrnmetrics"};

    private static volatile MRNMetricSendManager INSTANCE;

    /**
     * Order matters: MetricUtils writes these by position as the shared tag line of platform, app
     * version, OS version, model, MRN version and environment.
     */
    private final List<String> commonTags = new ArrayList<String>();
    private final MetricDataSendHelper metricDataSendHelper;

    /**
     * The arguments count only on the first call; later calls return the existing instance and
     * ignore them.
     */
    public static MRNMetricSendManager getInstance(Context context, String mrnVersion, String env) {
        if (INSTANCE == null) {
            synchronized (MRNMetricSendManager.class) {
                if (INSTANCE == null) {
                    MRNMetricSendManager instance = new MRNMetricSendManager(context, mrnVersion, env);
                    // Sampling config is loaded before the volatile INSTANCE is published, so
                    // other threads never see an instance without it.
                    instance.initSamplingConfig();
                    INSTANCE = instance;
                }
            }
        }
        return INSTANCE;
    }

    private MRNMetricSendManager(Context context, String mrnVersion, String env) {
        commonTags.add(MRNUtils.obtainPlatform());
        commonTags.add(MRNUtils.obtainAppVersion(context));
        commonTags.add(MRNUtils.obtainSysVersion());
        commonTags.add(MRNUtils.obtainModel());
        commonTags.add(MRNUtils.transformNullString(mrnVersion));
        commonTags.add(MRNUtils.transformNullString(env));

        int count = CatGlobalConfig.getMetricMrnCumulativeCount();
        long interval = CatGlobalConfig.getMetricMrnUploadInterval();
        this.metricDataSendHelper = new MetricDataSendHelper(this, count, interval);

        MetricSenderBgTaskMgr.getInstance().register(this);
    }

    private void initSamplingConfig() {
        this.metricDataSendHelper.initSamplingConfig();
    }

    @Override
    public int getConfigRateData(String serviceName) {
        return this.metricDataSendHelper.getConfigRateData(serviceName);
    }

    @Override
    public void send(MetricData metricData) {
        metricDataSendHelper.send(metricData);
    }

    @Override
    public String getUrl(String encodeString, String appId) {
        String url = CatConfig.getMetrixMrnUrl();
        StringBuilder builder = new StringBuilder();
        builder.append(url);
        builder.append("?");
        // encodeString is appended with no further encoding; appId goes in the unionId parameter
        // and is left out when null.
        builder.append("p=").append(encodeString);
        builder.append("&v=").append(VERSION);
        if (appId != null) {
            builder.append("&unionId=").append(appId);
        }
        String urlStr = builder.toString();
        if (DEBUG) {
            Log.d(TAG, "url URL : " + urlStr);
        }
        return urlStr;
    }

    @Override
    public String transformSendData(List<MetricData> eventDataList) {
        String result = MetricUtils.generateMetricProtocolData(commonTags, eventDataList);
        if (DEBUG) {
            Log.d(TAG, "mrn metric send data: " + result);
        }
        // Each serialized payload is also written to Logan under the mrnmetrics tag, whether or
        // not DEBUG is set.
        Logan.w(result, 5, LOGAN_TAGS);
        return result;
    }

    @Override
    public void flush() {
        if (DEBUG) {
            Log.d(TAG, "mrn metric flush.");
        }
        this.metricDataSendHelper.flush();
    }
}
