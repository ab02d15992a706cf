/*
 * Keeps sample rates read from LogReportSwitcher in a singleton map keyed by lower-cased id.
 * loadSampleRates parses the switcher's JSON array into per-mille integers, and findSampleRate
 * looks a key up case-insensitively, returning -1 when nothing matches.
 */
package com.dianping.monitor.metric;

import android.text.TextUtils;

import com.dianping.logreportswitcher.LogReportSwitcher;

import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SampleRateConfig {
    private static volatile SampleRateConfig instance;
    private final ConcurrentHashMap<String,Integer> sampleRates = new ConcurrentHashMap<>();
    private String lastConfig = "";

    static {
        com.meituan.android.paladin.b.a("00c32a0353d4f6f62101659bd1535303");
    }

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to threads
     * that skip the lock.
     */
    public static SampleRateConfig getInstance() {
        if (instance == null) {
            synchronized (SampleRateConfig.class) {
                if (instance == null) {
                    instance = new SampleRateConfig();
                }
            }
        }
        return instance;
    }

    /**
     * 刷新采样率（从 LogReportSwitcher 获取）
     */
    public void loadSampleRates() {
        String json = LogReportSwitcher.getInstance().getSampleRateJson();
        // An unchanged JSON string is not parsed again. lastConfig is updated before parsing, so a
        // string that fails to parse is also skipped until it changes.
        if (TextUtils.isEmpty(json) || lastConfig.equals(json)) {
            return;
        }
        lastConfig = json;
        try {
            JSONArray array = new JSONArray(json);
            // Old rates are dropped only after the JSON array has parsed, so invalid JSON leaves
            // the previous rates in place.
            sampleRates.clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                if (obj == null) continue;
                String id = obj.optString("id");
                // Rates are stored per mille: a sample of 0.25 becomes 250, and a missing sample
                // gives NaN, which casts to 0.
                int sample = (int)(obj.optDouble("sample") * 1000);
                if (!TextUtils.isEmpty(id)) {
                    sampleRates.put(id.toLowerCase(), sample);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Linear scan with equalsIgnoreCase, so "Page.Load" matches an id stored as "page.load"; a
     * null or unknown key gives -1.
     */
    public int findSampleRate(String key) {
        if (key == null) return -1;
        for (Enumeration<String> contentIt = sampleRates.keys(); contentIt.hasMoreElements(); ) {
            String content = contentIt.nextElement();
            if (key.equalsIgnoreCase(content)) {
                Integer sample = sampleRates.get(content);
                return sample != null ? sample : -1;
            }
        }
        return -1;
    }
}
