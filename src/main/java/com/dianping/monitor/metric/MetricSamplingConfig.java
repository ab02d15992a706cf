/*
 * Keeps per-id sampling rates parsed from a JSON array that LogReportSwitcher supplies, each
 * scaled by 1000 and stored under a lower-cased id. buildOrUpdateSamplingConfig must run before
 * getConfigRateData can return anything but -1. It re-parses only when the config string is
 * non-empty and differs from the last one seen. Lookups match ids without regard to case.
 */
package com.dianping.monitor.metric;

import android.text.TextUtils;

import com.dianping.logreportswitcher.LogReportSwitcher;
import com.meituan.android.paladin.b;

import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetricSamplingConfig {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile MetricSamplingConfig INSTANCE;

    static {
        b.a("00c32a0353d4f6f62101659bd1535303");
    }

    /**
     * Concurrent map so lookups can iterate it while an update clears and refills it.
     */
    private final ConcurrentHashMap<String, Integer> samplingRateData;

    /**
     * Last raw config string seen, used to skip re-parsing an unchanged value.
     */
    private String cacheSamplingConfig = "";

    public MetricSamplingConfig() {
        samplingRateData = new ConcurrentHashMap<>();
    }

    public static MetricSamplingConfig getInstance() {
        if (INSTANCE == null) {
            synchronized (MetricSamplingConfig.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MetricSamplingConfig();
                }
            }
        }
        return INSTANCE;
    }

    public void buildOrUpdateSamplingConfig() {
        String configSamplingRate = LogReportSwitcher.instance().getMetricSampleRate();
        if (TextUtils.isEmpty(configSamplingRate) || cacheSamplingConfig.equals(configSamplingRate)) {
            return;
        }
        //数据的格式为：[{"id":"tankmessage","sample": 0.9},{"id":"dimssubject","sample": 0.01}],
        // id表示数据配置的名字
        // sample表示采样的概率，实际把sample乘以1000计算
        try {
            // Cached before parsing, so a string that fails to parse is not retried until the
            // config changes.
            cacheSamplingConfig = configSamplingRate;
            JSONArray sampleArray = new JSONArray(configSamplingRate);
            // Cleared only after the array parsed, so a malformed string leaves the old rates in
            // place; ids dropped from a new config lose their rate.
            samplingRateData.clear();
            for (int i = 0; i < sampleArray.length(); i++) {
                JSONObject jsonObject = sampleArray.getJSONObject(i);
                if (jsonObject == null) {
                    continue;
                }
                String id = jsonObject.optString("id");
                // Truncates toward zero: 0.9 gives 900, 0.01 gives 10, 0.0015 gives 1; a missing
                // sample is NaN, which casts to 0.
                int sampleRate = (int) (jsonObject.optDouble("sample") * 1000);
                if (!TextUtils.isEmpty(id)) {
                    samplingRateData.put(id.toLowerCase(), sampleRate);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 获取metricTag的采样率，
     * 前提: 要保证已经调用了 buildOrUpdateSamplingConfig()进行更新了采样率
     * @return -1: 表示服务端无采样率的配置； 否则为sample乘以1000后的采样率
     */
    public int getConfigRateData(String metricTag) {
        // -1 is returned for a null tag or when no id matches.
        int value = -1;
        if (metricTag == null) {
            return value;
        }
        Enumeration<String> keys = samplingRateData.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            if (metricTag.equalsIgnoreCase(key)) {
                Integer temp = samplingRateData.get(key);
                // An update may remove the key between enumeration and get, so null falls back to
                // -1.
                value = temp == null ? -1 : temp;
                break;
            }
        }
        return value;
    }

}
