/*
 * Singleton that collects one page's FMP results in a PageMetrics bean through setters called by
 * FmpDetector, then sends them on finishPage. finishPage sends the FMP metric and, if enabled, a
 * monitor batch with tags and values, then a status-code batch. It then sets the status to -1, so
 * a second call sends nothing until setStatus(0). setConfig has to run first; without envConfig
 * nothing is reported.
 */
package com.meituan.android.fmp;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.monitor.DeviceInfo;
import com.dianping.monitor.impl.MetricBuilderImpl;
import com.meituan.android.fmp.bean.PageMetrics;
import com.meituan.android.fmp.horn.FmpHornConfig;
import com.meituan.android.fmp.utils.FmpUtils;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.hotel.android.hplus.diagnoseTool.picasso.PicassoDiagnoser;
import com.meituan.hotel.android.hplus.fmplog.FmpLog;
import com.meituan.metrics.net.report.MetricsReporter;
import com.meituan.metrics.util.TimeUtil;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * 所有fmp的指标都上报到FMP数中来进行监控
 */
public final class FmpReporter {
    private static FmpReporter instance;

    static {
        PaladinResources.record("b990131639b5c7a242d1d1f3d5085d4b");
    }

    /**
     * 上下文
     */
    private Context context;
    /**
     * FMP监测配置信息
     */
    private FmpEnvironment envConfig;
    /**
     * When true, FMP is reported only if an LMP is also present, and the LMP time is sent as well.
     * reset clears it.
     */
    private boolean verificationEnabled = false;
    /**
     * FS状态码
     */
    private int fsStatusCode;
    /**
     * Several fields carry other data: pageUrl holds the network type, pageId the terminating
     * event name, firstPaintTime/renderTime the layout-stage time and node count,
     * contentTime/layoutTime the interaction ones, errorMessage the stage tag and routeName an
     * unsupported view class.
     */
    private PageMetrics metricsBean = new PageMetrics();
    /**
     * 0 means not read yet. It is set once from TimeUtil.getStartTime, on the first cold-start
     * report.
     */
    private long coldStartRef = 0;
    /**
     * Static and true by default; setConfig replaces it with FmpUtils.shouldReport.
     */
    private static boolean isRelease = true;
    /**
     * 跳转链长度
     */
    private int navigationCount;
    /**
     * 应用id
     */
    private int appId;
    private String appVersion = "";
    private String deviceModel = "";
    private String osVersion = "";
    private String cityName = "";

    private FmpReporter() {
        //外部无法构造对象
    }

    public static FmpReporter getInstance() {
        if (instance == null) {
            instance = new FmpReporter();
        }
        return instance;
    }

    /**
     * When isRelease is false, each event name gets a _TEST suffix, e.g. FMP_Android_TEST.
     */
    private String fmpEventName() {
        return "FMP_Android" + (isRelease ? "" : "_TEST");
    }

    private String fmpRateEventName() {
        return "FMP_Rate_Android" + (isRelease ? "" : "_TEST");
    }

    private String verificationEventName() {
        return "FMP_VERIFICATION_Android" + (isRelease ? "" : "_TEST");
    }

    private String coldStartEventName() {
        return "ColdStart_Android" + (isRelease ? "" : "_TEST");
    }

    public void setConfig(FmpEnvironment fmpEnvironment) {
        // Ignored when the environment or its context is null, which leaves envConfig unset and
        // reporting off.
        if (fmpEnvironment == null || fmpEnvironment.getContext() == null) {
            return;
        }
        this.envConfig = fmpEnvironment;
        Context ctx = fmpEnvironment.getContext();
        context = ctx.getApplicationContext();
        appId = fmpEnvironment.getAppId();
        appVersion = "" + DeviceInfo.getAppVersion(context);
        if (!TextUtils.isEmpty(DeviceInfo.getModel())) {
            // Spaces in the model become underscores, e.g. "A B" becomes "A_B".
            deviceModel = DeviceInfo.getModel().replace(' ', '_');
        }
        osVersion = DeviceInfo.getSystemVersion();
        cityName = fmpEnvironment.getCityName();
        isRelease = FmpUtils.shouldReport(fmpEnvironment);
    }

    /**
     * Clears page metrics and the verification flag. fsStatusCode and navigationCount are kept.
     */
    public void reset() {
        if (metricsBean != null) {
            metricsBean.reset();
        }
        verificationEnabled = false;
    }

    /**
     * 记录fmp统计时间
     */
    public void recordFmpTime(Activity activity, String pageId, float v) {
        if (activity == null || activity.getClass() == null || metricsBean == null) {
            return;
        }
        metricsBean.pageId = pageId;
        metricsBean.fmpTime = v;
        Log.d("fmpTime", metricsBean.pageName + ":" + metricsBean.fmpTime);
        // An FMP above 8000 ms sets status 302, subject to setStatus's first-code rule.
        if (v > 8 * 1000) {
            getInstance().setStatus(302);
        }
    }

    /**
     * 将Activity的基本信息记录下来
     */
    public void collectPageInfo(Activity activity) {
        // No null check: the activity must be non-null.
        metricsBean.pageName = activity.getClass().getName();
        metricsBean.pageUrl = FmpUtils.getNetworkType(activity);
        metricsBean.bundleName = FmpUtils.getBundleType(metricsBean.pageName);
        metricsBean.sourceTag = getUrlScheme(activity);
    }

    public void finishPage() {
        // -1 marks results already sent for this page. FmpDetector.initState's setStatus(0)
        // re-arms it.
        if (fsStatusCode != -1) {
            reportFmpResult();

            reportFailure();
            fsStatusCode = -1;
        }
    }

    private void reportFmpResult() {
        if (shouldReportFmp()) {
            sendFmpMetrics();
            reportToMonitor();

            if (metricsBean != null) {
                FmpLog.logFmp(metricsBean.pageName, metricsBean.fmpTime, System.currentTimeMillis());
            }
        }
        if (!TextUtils.isEmpty(PicassoDiagnoser.getCurrentPage())) {
            PicassoDiagnoser.getInstance().onDiagnoseEnd("page_exit", metricsBean != null ? metricsBean.fmpTime : 0.0);
        }
    }

    /**
     * fmpTime must lie strictly between 0 and 8000 ms. Example: 8000 exactly is not reported and
     * does not trigger status 302 either, since that needs more than 8000.
     */
    private boolean shouldReportFmp() {
        //包含fmp时间上报
        return envConfig != null
                && metricsBean != null && metricsBean.hasFmp()
                && (metricsBean.hasLmp() || !verificationEnabled)
                && metricsBean.fmpTime < 8 * 1000
                && metricsBean.fmpTime > 0;
    }

    private void sendFmpMetrics() {
        FmpMetric fmpMetric = FmpMetric.fromPageMetrics(metricsBean);
        MetricsReporter.getInstance().report(fmpMetric);
    }

    private void reportToMonitor() {
        // The monitor batch is sent only when FmpHornConfig.catReportToggle is on.
        if (!FmpHornConfig.catReportToggle) {
            return;
        }
        //开关打开时上报FMP指标
        MetricBuilderImpl metricBuilder = new MetricBuilderImpl(appId,
                context,
                envConfig.getUuid());
        addBaseTags(metricBuilder);
        addRateEvents(metricBuilder);
        addColdStartEvent(metricBuilder);
        metricBuilder.flush();
    }

    private void addBaseTags(MetricBuilderImpl metricBuilder) {
        metricBuilder.addTag("appVersion", appVersion);
        metricBuilder.addTag("model", deviceModel);
        metricBuilder.addTag("osVersion", osVersion);
        metricBuilder.addTag("page", metricsBean.pageName);
        metricBuilder.addTag("networkType", metricsBean.pageUrl);
        metricBuilder.addTag("FMPTestTerminateType", metricsBean.pageId);
        metricBuilder.addTag("pageType", metricsBean.bundleName);
        metricBuilder.addTag("locatedCityName", cityName);
        metricBuilder.addTag("URLScheme", metricsBean.sourceTag);
        metricBuilder.addTag("FSTime", String.valueOf(metricsBean.firstPaintTime));
        metricBuilder.addTag("FMP_NODE_COUNT", String.valueOf(metricsBean.renderTime));
        metricBuilder.addTag("InteractionTime", String.valueOf(metricsBean.contentTime));
        metricBuilder.addTag("INTERACTION_NODE_COUNT", String.valueOf(metricsBean.layoutTime));
        metricBuilder.addTag("reachFmpStage", metricsBean.errorMessage);

        // Extra entries stored in metricsBean.extras are added after the fixed tags.
        Iterator<Map.Entry<String, String>> iterator = metricsBean.extras.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            metricBuilder.addTag(entry.getKey(), entry.getValue());
        }
        addLaunchTags(metricBuilder);
    }

    /**
     * Adds only pageState extras whose registered activity is the one FmpDetector is currently
     * monitoring.
     */
    private void addLaunchTags(MetricBuilderImpl metricBuilder) {
        FmpDetector detector = FmpDetector.getInstance();
        WeakReference<Activity> activityRef = detector.activityRef;
        if (activityRef == null || activityRef.get() == null) {
            return;
        }

        Activity activity = activityRef.get();
        for (Map.Entry<String, String> entry : metricsBean.pageState.extras.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            WeakReference<Activity> weakReference = metricsBean.pageState.activityRefs.get(key);
            if (weakReference != null && weakReference.get() != null && weakReference.get() == activity) {
                metricBuilder.addTag(key, value);
            }
        }
    }

    /**
     * The rate value is 1 when FMP is under one second, else 0; e.g. 850 ms gives 1 and 1000 ms
     * gives 0.
     */
    private void addRateEvents(MetricBuilderImpl metricBuilder) {
        //添加FMP事件
        metricBuilder.addValues(fmpEventName(), new LinkedList<Float>(Collections.singleton(metricsBean.fmpTime)));
        //添加1s 达成率值
        metricBuilder.addValues(fmpRateEventName(), new LinkedList<Float>(Collections.singleton(metricsBean.fmpTime < 1 *
                1000 ? 1.f : 0.f)));
        if (verificationEnabled) {
            //添加Long FMP事件
            metricBuilder.addValues(verificationEventName(), new LinkedList<Float>(Collections.singleton(metricsBean.lmpTime)));
        }
    }

    private void addColdStartEvent(MetricBuilderImpl metricBuilder) {
        //跳转链前5个页面内上报冷启动时长
        if (navigationCount < 5 && FmpEnabler.isColdStartEnabled()) {
            if (coldStartRef == 0) {
                coldStartRef = TimeUtil.getStartTime();
            }
            metricBuilder.addTag("historyRoutes", metricsBean.referrer);
            //冷启动时长 = 页面开始时间 + fmpTime - 进程启动时间
            float coldStartTime = metricsBean.fmpTime + FmpDetector.getInstance().appStartTime - coldStartRef;
            if (coldStartTime < 20 * 1000 && coldStartTime > 0) {
                Log.d("fmpColdStartTime", metricsBean.referrer + coldStartTime);
                metricBuilder.addValues(coldStartEventName(), new LinkedList<Float>(Collections.singleton(coldStartTime)));
            }
        }
    }

    private void reportFailure() {
        if (envConfig == null) {
            return;
        }
        MetricBuilderImpl metricBuilder = new MetricBuilderImpl(appId, context, envConfig.getUuid());
        addBaseTags(metricBuilder);

        metricBuilder.addTag("platform", "android");
        metricBuilder.addTag("FSStatusCode", "" + fsStatusCode);
        //不支持检测时记录的View类名
        metricBuilder.addTag("unsupportedViewClasses", metricsBean != null ? metricsBean.routeName : "-");

        // Codes of 200 and above report 1, lower codes such as 101 or 0 report 0.
        float errorMessage = isFailureStatus(fsStatusCode) ? 1.f : 0.f;

        metricBuilder.addValues("FMPExcpetion", new LinkedList<Float>(Collections.singleton(errorMessage)));
        metricBuilder.flush();
    }

    private boolean isFailureStatus(int status) {
        return status >= 200;
    }

    /**
     * 记录跳转链
     */
    public void recordRoute(String classSimpleName) {
        if (metricsBean == null) {
            return;
        }
        // Post-increment, so the first route is appended with index 0.
        metricsBean.referrer = FmpUtils.appendSuffix(metricsBean.referrer, navigationCount++, classSimpleName);
    }

    public void setStatus(int status) {
        // The first non-zero code wins: once a code other than 0 or -1 is set, later codes are
        // ignored until 0 or -1 is set. Example: 101 then 204 keeps 101, and setStatus(0) clears
        // it.
        if (fsStatusCode == 0 || fsStatusCode == -1
                || status == 0 || status == -1) {
            fsStatusCode = status;
        }
    }

    private String getUrlScheme(Activity activity) {
        if (activity == null || activity.getIntent() == null || activity.getIntent().getData() == null) {
            // Falls back to a fixed text when the intent has no data URI.
            return "no urlscheme";
        } else {
            return activity.getIntent().getData().toString();
        }
    }

    public void setFirstScreenTime(float fmpTime, float calculateNodesCount) {
        if (metricsBean == null) {
            return;
        }
        metricsBean.firstPaintTime = fmpTime;
        metricsBean.renderTime = calculateNodesCount;
    }

    public void setInteractionTime(float fmpTime, float calculateNodesCount) {
        if (metricsBean == null) {
            return;
        }
        metricsBean.contentTime = fmpTime;
        metricsBean.layoutTime = calculateNodesCount;
    }

    public void setUnsupportedViews(String className) {
        if (metricsBean == null) {
            return;
        }
        metricsBean.routeName = className;
    }

    public void setReachFmpStage(String stageTag) {
        if (metricsBean == null) {
            return;
        }
        metricsBean.errorMessage = stageTag;
    }
}
