/*
 * Collects tags, value series and an extra string for one module, then packages them as a
 * MetricData record for a MetricSender. With the new protocol enabled, the constructor uses the
 * shared MRN send manager, which carries the device tags. Otherwise it adds those tags here as
 * per-record tags and uses the generic send manager. Callers add values and tags, then call send
 * or a cpu, fps or mem helper, which builds the record and always resets the collected state
 * afterwards.
 */
package com.dianping.monitor.mrn;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.monitor.CatGlobalConfig;
import com.dianping.monitor.UtilTools;
import com.dianping.monitor.impl.MetricMonitor;
import com.dianping.monitor.impl.MetricSendManager;
import com.dianping.monitor.metric.MetricData;
import com.dianping.monitor.metric.MetricSender;
import com.meituan.android.paladin.b;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class MRNMetricMonitorService implements MetricMonitor {

    private static final int RATE_FLAG = 1001;

    private static final int PLATFORM = 1;

    /**
     * Shared by all instances; the first constructor call sets both values for the process.
     */
    private static String sPlatform;

    private static String sVersion;

    /**
     * Concurrent maps allow adds from different threads while a send copies them.
     */
    private final Map<String, String> customTags = new ConcurrentHashMap<String, String>();
    private final Map<String, List<Float>> customKvs = new ConcurrentHashMap<String, List<Float>>();
    private final String unionId;
    private final String appId;

    private String extra;
    private final MetricSender sendManager;

    static {
        b.a("47d32996861854016f8bf428548c54b3");
    }

    public MRNMetricMonitorService(int appId, Context context, String moduleName, String mrnVersion, String env) {
        if (TextUtils.isEmpty(sPlatform)) {
            sPlatform = String.valueOf(PLATFORM);
        }
        if (TextUtils.isEmpty(sVersion)) {
            sVersion = String.valueOf(UtilTools.getVersionCode(context));
        }
        this.appId = String.valueOf(appId);
        this.unionId = moduleName != null ? moduleName : "";
        if (CatGlobalConfig.isMrnMetricNewProtocolEnable()) {
            this.sendManager = MRNMetricSendManager.getInstance(context, mrnVersion, env);
        } else {
            addTags("platform", MRNUtils.obtainPlatform());
            addTags("app_version", MRNUtils.obtainAppVersion(context));
            addTags("system_version", MRNUtils.obtainSysVersion());
            addTags("model", MRNUtils.obtainModel());
            addTags("mrn_version", MRNUtils.transformNullString(mrnVersion));
            addTags("env", MRNUtils.transformNullString(env));
            this.sendManager = MetricSendManager.getInstance(context);
        }
    }

    @Override
    public MetricMonitor addValues(String key, List<Float> valueList) {
        if (key == null || valueList == null) {
            return this;
        }
        // A rate of -1 means no sampling. Otherwise a draw in 0..1000 is kept only if it is at
        // most rate, so rate 1000 keeps every value and rate 500 keeps about 501 of 1001 draws.
        int rate = this.sendManager.getConfigRateData(key);
        if (rate != -1) {
            int temp = (new Random()).nextInt(RATE_FLAG);
            if (temp > rate) {
                return this;
            }
        }
        // An empty key passes sampling but is not stored.
        if (!"".equals(key)) {
            this.customKvs.put(key, valueList);
        }
        return this;
    }

    @Override
    public MetricMonitor addTags(String tag, String value) {
        if (tag == null || value == null) {
            return this;
        }
        if (!"".equals(tag)) {
            this.customTags.put(tag, value);
        }
        return this;
    }

    @Override
    public MetricMonitor addExtra(String extra) {
        // Null or empty text leaves the previous extra in place.
        if (!TextUtils.isEmpty(extra)) {
            this.extra = extra;
        }
        return this;
    }

    private void clearKVs() {
        this.customKvs.clear();
        this.customTags.clear();
        this.extra = "";
    }

    private void sendCollectedMetric() {
        try {
            // A missing identity field or an empty value map drops the record, and the finally
            // block still clears what was collected.
            if (TextUtils.isEmpty(this.appId) || TextUtils.isEmpty(sVersion) || TextUtils.isEmpty(sPlatform)) {
                return;
            }
            if (this.customKvs.isEmpty()) {
                return;
            }
            MetricData metricData = new MetricData();
            metricData.appId = this.appId;
            metricData.unionId = this.unionId;
            // Copies are needed because the finally block clears the live maps right after send.
            metricData.customTags = new HashMap<String, String>(this.customTags);
            metricData.customKvs = new HashMap<String, List<Float>>(this.customKvs);
            // Timestamp in whole seconds; MetricUtils writes it only when positive.
            metricData.ts = System.currentTimeMillis() / 1000;
            metricData.extra = this.extra;
            this.sendManager.send(metricData);
        } finally {
            this.clearKVs();
        }
    }

    @Override
    public void send() {
        // Added just before the record is built, so it goes out with this send and is then cleared
        // with everything else.
        this.addTags("version", sVersion);
        sendCollectedMetric();
    }

    @Override
    public void sendCpuUpload(String cpuScene, Float... data) {
        addTags("category", "cpu");
        // Null data adds no series, so with no earlier values the record is dropped. The page tag
        // is added after the values, and a null scene adds no tag.
        if (data != null) {
            List<Float> value = new LinkedList<Float>();
            for (Float f : data) {
                value.add(f);
            }
            addValues("value", value);
        }
        addTags("page", cpuScene);
        sendCollectedMetric();
    }

    @Override
    public void sendFpsUplaod(String fpsScene, Float... data) {
        addTags("category", "fps");
        if (data != null) {
            List<Float> value = new LinkedList<Float>();
            for (Float f : data) {
                value.add(f);
            }
            addValues("value", value);
        }
        addTags("page", fpsScene);
        sendCollectedMetric();
    }

    @Override
    public void sendMemUplaod(String memScene, Float... data) {
        addTags("category", "mem");
        if (data != null) {
            List<Float> value = new LinkedList<Float>();
            for (Float f : data) {
                value.add(f);
            }
            addValues("value", value);
        }
        addTags("page", memScene);
        sendCollectedMetric();
    }
}
