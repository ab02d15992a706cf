/*
 * Routes framework logging and metrics. log and logAndPrint prefix each message with the current
 * thread name, print it to logcat when asked, and always write it to NetworkLog. The report
 * methods build a MonitorBuilder, which collects per-call tags and values and sends them as one
 * metric together with app-wide tags read from ContainerPluginEnvironment at send time.
 */
package com.meituan.doraemonpluginframework.sdk;

import android.content.Context;
import android.util.Log;

import com.dianping.monitor.impl.MetricBuilder;
import com.dianping.monitor.impl.MetricBuilderImpl;
import com.dianping.networklog.NetworkLog;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemonpluginframework.utils.CommonUtils2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * PluginMonitor
 */
public class PluginMonitor {
    static final java.lang.String TAG = "";

    static {
        PaladinResources.register("");
    }

    /**
     * Prints to logcat only for a debug host. Before host info is stored, isDebug2 is false, so
     * the message reaches only NetworkLog.
     */
    public static void log(String tag, String msg) {
        logAndPrint(tag, msg, ContainerPluginEnvironment.isDebug2());
    }

    public static void logAndPrint(String tag, String msg, boolean print) {
        tag = TAG + tag;
        // For example, a message "x" logged on the main thread becomes "main\tx".
        msg = Thread.currentThread().getName() + "\t" + msg;
        if (print) {
            Log.w(tag, msg);
        }
        // Every message is written to NetworkLog, whether or not it was printed.
        NetworkLog.write(tag + "" + msg, 3);
    }

    /**
     * Success is sent as 1 and failure as 0, so averaging the values gives the success rate.
     */
    public static void reportSuccessRate(String bundleName, String containerVersion, boolean success) {
        new MonitorBuilder(bundleName, containerVersion)
                .addValue("pluginFrameworkSuccessRate", success ? 1 : 0f)
                .send2();
    }

    public static void reportLoadTime(String bundleName, String containerVersion, long costTime) {
        new MonitorBuilder(bundleName, containerVersion)
                .addValue("pluginsLoadTime", costTime)
                .send2();
    }

    public static void reportMethodCallTime(String bundleName, String containerVersion, String pluginName, String func, long costTime) {
        new MonitorBuilder(bundleName, containerVersion)
                .addTag("pluginName", pluginName)
                .addTag("pluginMethodName", func)
                .addValue("pluginMethodCallTime", costTime)
                .send2();
    }

    /**
     * Collects tags and values for one metric. Each map is created on first use and stays null if
     * nothing is added to it.
     */
    private static class MonitorBuilder {

        private Map<String, String> tagMap;

        private Map<String, Float> valMap;

        private String containerName;

        private String bundleName;

        private MonitorBuilder(String containerVersion, String bundleName) {
            this.containerName = containerVersion;
            this.bundleName = bundleName;
        }

        public MonitorBuilder addTag(String key, String value) {
            if (tagMap == null) tagMap = new HashMap<>();
            tagMap.put(key, value);
            return this;
        }

        public MonitorBuilder addValue(String key, float value) {
            if (valMap == null) valMap = new HashMap<>();
            valMap.put(key, value);
            return this;
        }

        /**
         * Host fields are read at send time. Before host info is stored, the metric carries appID
         * -1 and null context, version and union ID.
         */
        public void send2() {
            Context context = ContainerPluginEnvironment.getApplicationContext2();
            int appID = ContainerPluginEnvironment.getAppID2();
            String appVersion = ContainerPluginEnvironment.getAppVersion2();
            String unionID = ContainerPluginEnvironment.getUnionID2();
            String isDebug = String.valueOf(ContainerPluginEnvironment.isDebug2());
            // The container version is resolved through the registered providers from the stored
            // containerName; it is null when no provider answers.
            String containerVersion = ContainerPluginEnvironment.getContainerVersion2(containerName);

            MetricBuilder metricBuilder = new MetricBuilderImpl(appID, context, unionID)
                    .addTag("platform", "android")
                    .addTag("appID", String.valueOf(appID))
                    .addTag("appVersion", appVersion)
                    .addTag("isDebug", isDebug)
                    .addTag("containerVersion", containerVersion)
                    .addTag("bundleName", bundleName);

            if (!CommonUtils2.isEmptyMap(tagMap)) {
                for (String key : tagMap.keySet()) {
                    metricBuilder.addTag(key, tagMap.get(key));
                }
            }

            if (!CommonUtils2.isEmptyMap(valMap)) {
                for (String key : valMap.keySet()) {
                    // addValues takes a list, so each single value is wrapped in a one-element
                    // list.
                    metricBuilder.addValues(key, Collections.singletonList(valMap.get(key)));
                }
            }

            metricBuilder.flush();

            // The log line records the maps and resolved fields that went into the metric; maps
            // that were never used print as null.
            final java.lang.String TAG = "send(): ";
            PluginMonitor.log("MonitorBuilder", TAG + "tagMap=" + tagMap +
                    ", valMap=" + valMap +
                    ", context=" + context +
                    ", appID=" + appID +
                    ", appVersion=" + appVersion +
                    ", unionID=" + unionID +
                    ", isDebug=" + isDebug +
                    ", containerVersion=" + containerVersion +
                    ", bundleName=" + bundleName);
        }
    }
}
