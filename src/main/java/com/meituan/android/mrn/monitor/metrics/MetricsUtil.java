/*
 * Gates metrics work on the Metrics library having an Application context, and tags FPS sampling
 * with a page-specific identifier. Start and stop build the same tag from the same inputs, so
 * paired calls refer to the same page.
 */
package com.meituan.android.mrn.monitor.metrics;

import android.app.Application;
import android.text.TextUtils;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.sampler.SamplerManager;

public class MetricsUtil {

    static {
        PaladinResources.record("c55902d37d7b390bec9271b8ad9dab76");
    }

    //开启fps页面性能采集
    public static void startReportFPS(String identifier, String moduleVersion, String scene) {
        if (!isMetricsInit()) {
            return;
        }

        try {
            if (!TextUtils.isEmpty(identifier)) {
                // Tag is identifier_version_scene, e.g. "home", "1.2", "list" gives
                // "home_1.2_list"; a null version or scene appears as "null".
                identifier = String.format("%s_%s_%s", identifier, moduleVersion, scene);
                SamplerManager.getInstance().setSampleTag(identifier);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void stopReportFPS(String identifier, String moduleVersion, String scene) {
        if (!isMetricsInit()) {
            return;
        }

        try {
            if (!TextUtils.isEmpty(identifier)) {
                identifier = String.format("%s_%s_%s", identifier, moduleVersion, scene);
                SamplerManager.getInstance().start(identifier, null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    static boolean isMetricsInit() {
        return Metrics.getInstance().getContext() instanceof Application;
    }

}
