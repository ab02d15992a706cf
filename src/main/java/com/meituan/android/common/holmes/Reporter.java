package com.meituan.android.common.holmes;

import com.google.gson.Gson;
import com.meituan.android.common.holmes.bean.Data;
import com.meituan.android.common.holmes.strategy.HolmesStrategy;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends what diagnosis collected to the report address of the current task (CommandManager):
 * one JSON POST {"uuid", "robustHash", "meta", "data": [Data...]}, off the caller's thread.
 * Without a task (no report address) nothing is sent.
 */
public final class Reporter {

    private static volatile String sReportUrl;

    private Reporter() {
    }

    static void setReportUrl(String reportUrl) {
        sReportUrl = reportUrl;
    }

    /** Reports a note under an id (e.g. "-1": the task could not be had), as a Data of type "text". */
    public static void reportText(String id, String text) {
        Data data = new Data(id, "text");
        data.addInfo(text);
        reportData(data);
    }

    public static void reportData(Data data) {
        reportDataAsync(Collections.singletonList(data));
    }

    public static void reportDataAsync(final List<Data> dataList) {
        final String reportUrl = sReportUrl;
        if (reportUrl == null || dataList == null || dataList.isEmpty()) {
            return;
        }
        HolmesStrategy strategy = Holmes.getStrategy();
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("uuid", strategy.uuid());
        report.put("robustHash", Holmes.getRobustApkHash());
        report.put("meta", strategy.customReportMetaData());
        report.put("data", dataList);
        final byte[] body = new Gson().toJson(report).getBytes(StandardCharsets.UTF_8);
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(reportUrl, body);
            }
        }, "Holmes-Reporter").start();
    }

    private static void post(String reportUrl, byte[] body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(reportUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            connection.getResponseCode();
        } catch (Exception e) {
            // a report that cannot be sent is dropped
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
