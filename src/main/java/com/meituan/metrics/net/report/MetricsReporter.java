/*
 * report turns one record into a payload and logs it. start's scheduler drains PageReportCache
 * into a fresh list on each run and reports those records one by one on its single thread, while
 * direct report calls run on the caller's thread.
 */
package com.meituan.metrics.net.report;

import com.meituan.android.common.babel.Babel;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.cache.PageReportCache;
import com.meituan.metrics.config.MetricsConfig;
import com.meituan.metrics.model.MetricsModel;
import com.meituan.metrics.util.MetricsLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Sends metrics records through the app's log reporting, each as JSON with the app's token,
 * channel and uuid. Once started, it also sends what PageReportCache has queued, every 30 seconds.
 */
public class MetricsReporter {

    private static volatile MetricsReporter instance;

    private ScheduledExecutorService scheduler;

    private MetricsReporter() {
    }

    public static MetricsReporter getInstance() {
        if (instance == null) {
            synchronized (MetricsReporter.class) {
                if (instance == null) {
                    instance = new MetricsReporter();
                }
            }
        }
        return instance;
    }

    public synchronized void start() {
        // A second start finds the scheduler set and returns, so only one pull schedule ever runs.
        if (scheduler != null) {
            return;
        }
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // With a fixed delay, the first pull runs 30 s after start and each later one 30 s after
        // the previous pull ends, so pulls never overlap.
        scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                List<MetricsModel> models = new ArrayList<>();
                PageReportCache.getInstance().drainReports(models);
                for (MetricsModel model : models) {
                    report(model);
                }
            }
        }, 30, 30, TimeUnit.SECONDS);
    }

    public void report(MetricsModel model) {
        if (model == null) {
            return;
        }
        MetricsConfig config = Metrics.getInstance().getConfig();
        JSONObject json = new JSONObject();
        try {
            json.put("token", config.getToken());
            json.put("channel", config.getChannel());
            json.put("uuid", config.getUuid());
            // The record writes after the common fields, so a record key named token, channel or
            // uuid would replace that field.
            model.convertToJson(json);
        } catch (JSONException e) {
            // A record that cannot be converted is dropped with a warning, and nothing is sent for
            // it.
            MetricsLog.warn("MetricsReporter", "could not convert " + model.getEventType() + ": " + e);
            return;
        }
        Babel.log("metrics", json.toString(), null);
    }
}
