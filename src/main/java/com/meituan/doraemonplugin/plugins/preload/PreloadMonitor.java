/*
 * Parses preload parameters into MCPreLoadConfig and reports preload metrics and log lines. The
 * report and log methods that take a container return at once when the container or its bundle
 * info is missing.
 */
package com.meituan.doraemonplugin.plugins.preload;

import android.util.Log;

import com.meituan.android.mrn.debug.Environments;
import com.meituan.doraemonpluginframework.sdk.contract.ContainerParamsSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PreloadMonitor {
    static {
        com.meituan.android.paladin.b.a("d9af08811769ec59377ddcf62bda03e8");
    }

    private PreloadMonitor() {
    }

    @Nullable
    public static MCPreLoadConfig parseConfig(@Nullable JSONObject params) {
        if (null == params) {
            return null;
        }
        int mode = params.optInt("mode", 0);
        List<String> bundleSet = parseStringArray(params.optJSONArray("preLoadBundle"));
        List<String> urlSet = parseStringArray(params.optJSONArray("preLoadURL"));
        JSONObject extra = params.optJSONObject("extra");
        return new MCPreLoadConfig(mode, bundleSet, urlSet, extra);
    }

    /**
     * Each element is cast to String; a non-string element throws and ends the loop, keeping what
     * was already read, so ["a", 3, "b"] gives ["a"]. A null or empty array gives an empty list.
     */
    private static List<String> parseStringArray(JSONArray jsonArray) {
        List<String> strings = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            try {
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    strings.add((String) jsonArray.get(i));
                }
            } catch (Exception ignored) {

            }
        }
        return strings;
    }

    public static void reportReadyState(boolean networkReady, boolean pageReady, @Nullable ContainerParamsSource contract) {
        if (null == contract || contract.getBundleInfo() == null) {
            return;
        }

        // GCPLReady is 1 only when network and page are both ready; each flag is also sent as its
        // own tag.
        com.dianping.shield.monitor.ShieldMetricsReport.create()
                .putValues("GCPLReady", Collections.singletonList((float) ((networkReady && pageReady) ? 1 : 0)))
                .putTag("networkIdle", networkReady ? "1" : "0")
                .putTag("renderIdle", pageReady ? "1" : "0")
                .putTag("bundleName", contract.getBundleInfo().bundleName)
                .send();
    }

    public static void reportTriggerTime(long cost, @Nullable ContainerParamsSource contract) {
        if (null == contract || contract.getBundleInfo() == null) {
            return;
        }
        // The cost is sent as a float value, tagged with the bundle name.
        com.dianping.shield.monitor.ShieldMetricsReport.create()
                .putValues("GCPLTriggerTime", Collections.singletonList(Long.valueOf(cost).floatValue()))
                .putTag("bundleName", contract.getBundleInfo().bundleName)
                .send();
    }

    /**
     * Sent without a bundle tag, because this method takes no container.
     */
    public static void reportRecommendTime(long cost) {
        com.dianping.shield.monitor.ShieldMetricsReport.create()
                .putValues("GCPLRecommendTime", Collections.singletonList(Long.valueOf(cost).floatValue()))
                .send();
    }

    public static void logMessage(@NotNull String message, @Nullable ContainerParamsSource contract) {
        if (null == contract || contract.getBundleInfo() == null) {
            return;
        }

        // The line goes to Logcat only in debug state, but it is always written to the network
        // log.
        String target = String.format("GCPL - Plugin - %s: %s,%s", message, contract.getBundleInfo().bundleName, contract.getBundleInfo().component);
        if (Environments.isDebugState(contract.getContext())) {
            Log.i("PreloadLog", target);
        }
        com.dianping.networklog.Logan.w(target, 2);
    }

    public static void logMessageWithTime(@NotNull String message, @Nullable ContainerParamsSource contract, long cost) {
        if (null == contract || contract.getBundleInfo() == null) {
            return;
        }

        // Same as logMessage, with cost appended as a fourth field.
        String target = String.format("GCPL - Plugin - %s: %s,%s,%s", message, contract.getBundleInfo().bundleName, contract.getBundleInfo().component, cost);
        if (Environments.isDebugState(contract.getContext())) {
            Log.i("PreloadLog", target);
        }
        com.dianping.networklog.Logan.w(target, 2);
    }
}
