/*
 * A single sender is built on the first getInstance, and afterwards it only forwards: send, flush
 * and getConfigRateData go to a MetricDataSendHelper. The manager passes itself to that helper as
 * its callback, so getUrl and transformSendData shape each upload the helper makes.
 */
package com.dianping.monitor.impl;

import android.content.Context;

import com.dianping.monitor.UtilTools;
import com.dianping.monitor.metric.MetricData;
import com.dianping.monitor.metric.MetricDataSendHelper;
import com.dianping.monitor.metric.MetricSender;
import com.dianping.monitor.metric.MetricSenderBgTaskMgr;
import com.dianping.monitor.metric.MetricUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends metric data in the new (v3) protocol: the device tags go once in front of each payload
 * (platform, app version, system version, model), and batches of 15 or those older than 15
 * seconds go to the metric broker. One instance per process.
 */
public final class MetricSendV3Manager implements MetricDataSendHelper.Callback, MetricSender {

    private static final int VERSION = 3;
    private static final int UPLOAD_NUMBER = 15;
    private static final long UPLOAD_INTERVAL = 15 * 1000L;

    private static volatile MetricSendV3Manager INSTANCE;

    private final List<String> commonTags = new ArrayList<String>();
    private final MetricDataSendHelper helper;

    public static MetricSendV3Manager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (MetricSendV3Manager.class) {
                if (INSTANCE == null) {
                    MetricSendV3Manager instance = new MetricSendV3Manager(context);
                    // The sampling config is set up before INSTANCE is published, so no other
                    // thread can get a sender whose rates are not yet initialised.
                    instance.helper.initSamplingConfig();
                    INSTANCE = instance;
                }
            }
        }
        return INSTANCE;
    }

    private MetricSendV3Manager(Context context) {
        // These four values are handed to generateMetricProtocolData in this order, which is the
        // order they appear in front of each payload.
        commonTags.add("1");
        commonTags.add(String.valueOf(UtilTools.getVersionCode(context)));
        commonTags.add(UtilTools.getSystemVersion());
        commonTags.add(UtilTools.getPhoneModel());
        helper = new MetricDataSendHelper(this, UPLOAD_NUMBER, UPLOAD_INTERVAL);
        MetricSenderBgTaskMgr.getInstance().register(this);
    }

    @Override
    public void send(MetricData data) {
        helper.send(data);
    }

    @Override
    public int getConfigRateData(String name) {
        return helper.getConfigRateData(name);
    }

    @Override
    public void flush() {
        helper.flush();
    }

    @Override
    public String getUrl(String appId, String unionId) {
        StringBuilder builder = new StringBuilder(CatConfig.getMetrixUrl());
        // For appId 10 and unionId u this gives the metrictag URL followed by ?p=10&v=3&unionId=u.
        // The unionId is appended as given, without encoding, and left out when it is null.
        builder.append("?p=").append(appId).append("&v=").append(VERSION);
        if (unionId != null) {
            builder.append("&unionId=").append(unionId);
        }
        return builder.toString();
    }

    @Override
    public String transformSendData(List<MetricData> eventDataList) {
        return MetricUtils.generateMetricProtocolData(commonTags, eventDataList);
    }
}
