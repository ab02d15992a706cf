/*
 * Static entry points for metric events, each keyed by bundle name and version, or by host name or
 * bundle name for the render-time calls. Callers such as MRNJSCallExceptionHandler.handleException
 * invoke them directly. The bodies hold no state and return nothing, so callers cannot depend on
 * any result or side effect from these calls.
 */
package com.meituan.android.mrn.monitor;

import com.meituan.android.mrn.engine.MRNInstance;

/**
 * 指标上报入口, 当前所有方法均为空实现.
 */
public class MetricsUtil {

    public static void startReportFPS(MRNInstance instance) {

    }

    public static void addFatalExceptionEvent(String bundleName, String bundleVersion) {

    }

    /**
     * MRNJSCallExceptionHandler.handleException calls this once per reported exception, and only
     * when the instance has a bundle.
     */
    public static void addJSExceptionEvent(String bundleName, String bundleVersion) {

    }

    public static void addSoftExceptionEvent(String bundleName, String bundleVersion) {

    }

    public static void addBundleLoadExecuteEvent(String bundleName, String bundleVersion, long cost) {

    }

    public static void addJSFpsExecuteEvent(String bundleName, String bundleVersion, String pageName, float fps) {

    }

    public static void addBundleDownloadEvent(String bundleName, String bundleVersion, boolean result) {

    }

    public static void addBundleLoadEvent(String bundleName, String bundleVersion, boolean result) {

    }

    public static void addBundleUnZipEvent(String bundleName, String bundleVersion, boolean result) {

    }

    public static void addBundleDownLoadTimeEvent(String bundleName, String bundleVersion, long time) {

    }

    public static void addAppInitEvent(String bundleName, String bundleVersion, long time) {

    }

    public static void addInitEvent(String bundleName, boolean isFirst) {

    }

    public static void addHornConfigCostEvent(long time) {

    }

    public static void addPageLoadEvent(String bundleName, String bundleVersion, MRNInstance instance, boolean localbundle, int mflag) {

    }

    public static void addRenderTimeEvent(String hostName, long renderEndTime) {

    }

    public static void addPageRenderTimeEvent(String bundleName, long renderTime) {

    }

    public static void addPageLoadTimeEvent(String bundleName, String bundleVersion, MRNInstance instance, long pageLoadTime) {

    }

    public static void addFpsExecuteEvent(String bundleName, String bundleVersion, String pageName, float fps) {

    }

    public static void stopReportFPS(MRNInstance instance) {

    }
}
