/*
 * Collects metric value lists and tags for one app id, then packs them into a timestamped
 * MetricData and passes it to a sender picked at construction. Callers chain addValues, addTags
 * and addExtra, then call send or one of the cpu, fps or memory shortcuts, which add their own
 * category, page and value entries first. Every send path clears the collected state afterwards,
 * so each batch must be built again. Platform and version strings are static and shared by all
 * instances.
 */
package com.dianping.monitor.impl;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.monitor.CatGlobalConfig;
import com.dianping.monitor.UtilTools;
import com.dianping.monitor.metric.MetricData;
import com.dianping.monitor.metric.MetricSender;
import com.meituan.android.paladin.b;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据接口实现
 */

public class MetricMonitorService implements MetricMonitor {

    /**
     * Static, so the first constructed instance fills it and later ones reuse it; the constructor
     * only sets it while it is empty.
     */
    private static String sPlatform;
    private static String sVersion;
    private static final int PLATFORM = 1;
    /**
     * Upper bound for the sampling draw, which gives values 0 to 1000 to compare with a key's
     * configured rate.
     */
    private static final int RATE_FLAG = 1001;


    private final String appId;
    private final String unionId;
    /**
     * Both maps are emptied after every send attempt, whether or not anything was sent.
     */
    private final Map<String, String> customTags = new ConcurrentHashMap<>();
    private final Map<String, List<Float>> customKvs = new ConcurrentHashMap<>();
    private final MetricSender sendManager;
    private String extra;
    static {
        b.a("577944763c3c900d4d084c008f53ea89");
    }


    public MetricMonitorService(int appId, Context context) {
        this(appId, context, "");
    }

    public MetricMonitorService(int appId, Context context, String unionId) {

        if (TextUtils.isEmpty(sPlatform)) {
            sPlatform = String.valueOf(PLATFORM);
        }

        if (TextUtils.isEmpty(sVersion)) {
            sVersion = String.valueOf(UtilTools.getVersionCode(context));
        }

        this.appId = String.valueOf(appId);
        this.unionId = unionId == null ? "" : unionId;

        // The sender is chosen once per instance from the global flag, so changing the flag later
        // does not affect existing instances.
        if(CatGlobalConfig.isMetricNewProtocolEnable()){
            this.sendManager = MetricSendV3Manager.getInstance(context);
        }else{
            this.sendManager = MetricSendManager.getInstance(context);
        }


    }

    @Override
    public MetricMonitor addValues(String k, List<Float> values) {
        if (k == null || values == null) {
            return this;
        }

        // A rate of -1 means the key has no rate of its own and is always kept. Otherwise the
        // values survive only when the draw is at most the rate; a rate of 500 keeps draws 0 to
        // 500, which is 501 of the 1001 outcomes.
        int rate = sendManager.getConfigRateData(k);
        if (rate != -1) { // 单独配置的key
            Random random = new Random();
            int randomFloat = random.nextInt(RATE_FLAG);
            if(randomFloat > rate){ // 采样率
                return this;
            }
        }

        // An empty key is dropped after the sampling draw, and a repeated key replaces the earlier
        // list.
        if (!"".equals(k)) {
            customKvs.put(k, values);
        }
        return this;
    }

    @Override
    public MetricMonitor addTags(String k, String v) {
        if (k == null || v == null) {
            return this;
        }
        if (!"".equals(k)) {
            customTags.put(k, v);
        }
        return this;
    }

    @Override
    public MetricMonitor addExtra(String extra) {
        // Null or empty input keeps any earlier extra instead of clearing it.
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

    /**
     * Nothing is sent without an app id, version, platform and at least one value list, and the
     * finally block clears the collected data on every path, including these early returns.
     */
    private void sendMetricData() {
        //所有元数据判空
        try {
            // 默认参数
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(sVersion) || TextUtils.isEmpty(sPlatform)) {
                return;
            }

            // 自定义参数
            if (customKvs.isEmpty()) {
                return;
            }

            MetricData res = new MetricData();

            res.appId = appId;
            res.unionId = unionId;

            // Copies are taken so the clear in finally does not empty the maps already handed to
            // the sender.
            res.customTags = new HashMap<>(customTags);
            res.customKvs = new HashMap<>(customKvs);
            // The timestamp is in seconds, not milliseconds.
            res.ts = System.currentTimeMillis() / 1000;
            res.extra = this.extra;
            this.sendManager.send(res);
        } finally {
            clearKVs();
        }
    }

    @Override
    public void send() {
        // Only send adds the version tag; the shortcut methods below do not.
        addTags("version", sVersion);
        sendMetricData();
    }

    //	********* 默认的接口
    @Override
    public void sendCpuUpload(String page, Float... values) {
        // If sampling drops the "value" list, sendMetricData finds no values and sends nothing,
        // yet the category and page tags are still cleared. A null page adds no page tag.
        addTags("category", "cpu");
        if (values != null) {
            List<Float> list = new LinkedList<Float>();
            for (Float value : values) {
                list.add(value);
            }
            addValues("value", list);
        }
        addTags("page", page);
        sendMetricData();
    }

    @Override
    public void sendFpsUplaod(String page, Float... values) {
        addTags("category", "fps");
        if (values != null) {
            List<Float> list = new LinkedList<Float>();
            for (Float value : values) {
                list.add(value);
            }
            addValues("value", list);
        }
        addTags("page", page);
        sendMetricData();
    }

    @Override
    public void sendMemUplaod(String page, Float... values) {
        addTags("category", "mem");
        if (values != null) {
            List<Float> list = new LinkedList<Float>();
            for (Float value : values) {
                list.add(value);
            }
            addValues("value", list);
        }
        addTags("page", page);
        sendMetricData();
    }

}
