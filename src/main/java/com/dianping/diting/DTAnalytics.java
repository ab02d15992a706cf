package com.dianping.diting;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.dianping.diting.report.DTReporter;
import com.dianping.diting.report.EventType;
import com.dianping.ditingcore.expose.ExposeManager;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;

import java.util.HashMap;

/**
 * Diting API for external use.
 */
public final class DTAnalytics {

    /**
     * These are the event type codes for statisticsEvent; any other value there throws
     * IllegalArgumentException. registerModuleEvent accepts only EVENT_CLICK and EVENT_VIEW.
     */
    public static final int EVENT_VIEW = 1;
    public static final int EVENT_CLICK = 2;
    public static final int EVENT_EDIT = 3;
    public static final int EVENT_ORDER = 4;
    public static final int EVENT_PAY = 5;

    static {
        b.a("3749c1afe86911fe2981d42854626302");
    }

    /**
     * Holds only static entry points and cannot be instantiated.
     */
    private DTAnalytics() {
    }

    /*************************************************************************************************************************
     *
     * Page Statistics
     *
     ************************************************************************************************************************/
    /**
     * Reports page view automatically.
     * @param context Activity context
     */
    public static void autoPV(@NonNull Context context) {
        PageStatisticsImpl.getInstance().autoPV(context);
    }

    /**
     * Reports page destroy automatically.
     * @param context Activity context
     */
    public static void autoPD(@NonNull Context context) {
        PageStatisticsImpl.getInstance().autoPD(context);
    }

    /**
     * Set Cid(page|module) in auto mode.
     * @param context Activity context
     * @param customCid Cid for current page|module
     */
    public static void autoPageCid(@NonNull Context context, String customCid) {
        PageStatisticsImpl.getInstance().setCid(context, customCid);
    }

    public static void setPageInfo(@NonNull Context context, DTUserInfo customInfo) {
        PageStatisticsImpl.getInstance().setPageInfo(context, customInfo);
    }

    /**
     * @param context Activity context
     * @param isAutoEnable enable auto mode
     */
    public static void setAutoModeEnable(@NonNull Context context, boolean isAutoEnable) {
        PageStatisticsImpl.getInstance().setAutoModeEnable(context, isAutoEnable);
    }

    /**
     * Force report page view.
     * @param context Page context
     */
    public static void forcePV(@NonNull Object context, @NonNull String customCid, DTUserInfo customInfo) {
        PageStatisticsImpl.getInstance().forcePV(context, customCid, customInfo);
    }

    /**
     * Force report page destroy.
     * @param context Page context
     */
    public static void forcePD(@NonNull Object context, String customCid, DTUserInfo customInfo) {
        PageStatisticsImpl.getInstance().forcePD(context, customCid, customInfo);
    }

    /**
     * 返回当前页面的Cid
     */
    public static String getCid(Object contextOrCid) {
        // contextOrCid may be a page object or a cid string; both are turned into the same page
        // info key used by Statistics.
        return Statistics.getPageName(AppUtil.generatePageInfoKey(contextOrCid));
    }

    /**
     * 返回当前页面的Ref Cid
     */
    public static String getRefCid(Object contextOrCid) {
        return Statistics.getRefPageName(AppUtil.generatePageInfoKey(contextOrCid));
    }

    /**
     * 返回当前页面的requestId
     */
    public static String getRequestid(Object contextOrCid) {
        return Statistics.getRequestId(AppUtil.generatePageInfoKey(contextOrCid));
    }

    /**
     * 返回上一个页面的requestId
     */
    public static String getRefRequestid(Object contextOrCid) {
        return Statistics.getRefRequestId(AppUtil.generatePageInfoKey(contextOrCid));
    }

    /*************************************************************************************************************************
     *
     * Event Statistics
     *
     ************************************************************************************************************************/

    /**
     * Forwarding to {@link #statisticsEvent(Object, String, DTUserInfo, int, int, boolean)} without index information and with isNewPage false.
     */
    public static void statisticsEvent(@NonNull Object context, @NonNull String bid, DTUserInfo userInfo, int eventType) {
        // Integer.MAX_VALUE is the "no index" sentinel, so no INDEX entry is added to the params.
        statisticsEvent(context, bid, userInfo, Integer.MAX_VALUE, eventType, false);
    }

    /**
     * Forwarding to {@link #statisticsEvent(Object, String, DTUserInfo, int, String, int, boolean)} with valNab empty and isNewPage false
     * @param context    Refer parameter for location "Cid"
     * @param bid        Event id
     * @param userInfo   User info which is customized through method {@link DTUserInfo#put(DTInfoKeys, String)}
     * @param index      Event index, {@link Integer#MAX_VALUE} means no index information
     * @param eventType  event type:{@link #EVENT_VIEW} | {@link #EVENT_CLICK} | {@link #EVENT_EDIT} | {@link #EVENT_PAY} | {@link #EVENT_ORDER}
     */
    public static void statisticsEvent(@NonNull Object context, @NonNull String bid, DTUserInfo userInfo, int index, int eventType) {
        // valNab is used only on the click path, so the empty default has no effect for other
        // event types.
        statisticsEvent(context, bid, userInfo, index, "", eventType, false);
    }

    /**
     * Forwarding to {@link #statisticsEvent(Object, String, DTUserInfo, int, String, int, boolean)} with valNab empty
     * @param context    Refer parameter for location "Cid"
     * @param bid        Event id
     * @param userInfo   User info which is customized through method {@link DTUserInfo#put(DTInfoKeys, String)}
     * @param index      Event index, {@link Integer#MAX_VALUE} means no index information
     * @param eventType  event type:{@link #EVENT_VIEW} | {@link #EVENT_CLICK} | {@link #EVENT_EDIT} | {@link #EVENT_PAY} | {@link #EVENT_ORDER}
     * @param isNewPage  Whether this is a jumping event
     */
    public static void statisticsEvent(@NonNull Object context, @NonNull String bid, DTUserInfo userInfo, int index, int eventType, boolean isNewPage) {
        statisticsEvent(context, bid, userInfo, index, "", eventType, isNewPage);
    }

    /**
     * Reports an event for the page derived from the context object.
     * @param context   Refer parameter for location "Cid"
     * @param bid       Event id
     * @param userInfo  User info which is customized through method {@link DTUserInfo#put(DTInfoKeys, String)}
     * @param index     Event index, {@link Integer#MAX_VALUE} means no index information
     * @param valNab    value passed along with click events
     * @param eventType event type:{@link #EVENT_VIEW} | {@link #EVENT_CLICK} | {@link #EVENT_EDIT} | {@link #EVENT_PAY} | {@link #EVENT_ORDER}
     * @param isNewPage Whether this is a jumping event
     */
    public static void statisticsEvent(@NonNull Object context, @NonNull String bid, DTUserInfo userInfo, int index,
                                       String valNab, int eventType, boolean isNewPage) {
        String pageName = AppUtil.generatePageInfoKey(context);
        // params stays null when there is no userInfo and no index, so the reporter gets null
        // rather than an empty map.
        HashMap<String, Object> params = null;
        String channel = null;

        if (userInfo != null) {
            params = new HashMap<>();
            userInfo.writeToMap(params);
            // The channel comes only from userInfo; without it the channel is null.
            channel = userInfo.getChannel();
        }

        // The index is stored as a string and overwrites any INDEX entry copied from userInfo. For
        // example, userInfo INDEX "3" with index 5 sends "5".
        if (index != Integer.MAX_VALUE) {
            if (params == null) {
                params = new HashMap<>();
            }
            params.put(DTInfoKeys.INDEX.toString(), String.valueOf(index));
        }

        // Only click events carry valNab and isNewPage; for every other type they are dropped.
        if (eventType == EVENT_VIEW) {
            DTReporter.writeModel(EventType.EVENT_VIEW, channel, pageName, bid, params);
        } else if (eventType == EVENT_CLICK) {
            DTReporter.writeModel(EventType.EVENT_CLICK, channel, pageName, bid, params, valNab, isNewPage);
        } else if (eventType == EVENT_EDIT) {
            DTReporter.writeModel(EventType.EVENT_EDIT, channel, pageName, bid, params);
        } else if (eventType == EVENT_ORDER) {
            DTReporter.writeModel(EventType.EVENT_ORDER, channel, pageName, bid, params);
        } else if (eventType == EVENT_PAY) {
            DTReporter.writeModel(EventType.EVENT_PAY, channel, pageName, bid, params);
        } else {
            // An unknown type fails loudly here instead of being reported as some other event.
            throw new IllegalArgumentException("Invalid event type");
        }
    }

    /*************************************************************************************************************************
     *
     * Event Expose
     *
     ************************************************************************************************************************/
    /**
     * Prepare for event statistic.
     * @param context target activity
     */
    public static void createExposePage(@NonNull Activity context) {
        ExposeManager.getInstance().createPage(context);
    }

    /**
     * Drop the expose page of the activity.
     * @param context target activity
     */
    public static void dropExposePage(@NonNull Activity context) {
        ExposeManager.getInstance().dropPage(context);
    }

    /**
     * Reset expose history of the activity.
     * @param context target activity
     */
    public static void resetExposeHistory(@NonNull Activity context) {
        ExposeManager.getInstance().resetHistory(context);
    }

    /**
     * Same as {@link #resetExposeHistory(Activity)}; the second argument is ignored.
     * @param context target activity
     */
    public static void resetExposeHistory(@NonNull Activity context, Object recyclerView) {
        ExposeManager.getInstance().resetHistory(context);
    }

    /**
     * Expose current page's Views.
     * @param context target activity
     */
    public static void forceExpose(@NonNull Activity context) {
        ExposeManager.getInstance().expose(context);
    }

    public static void forceExposed(@NonNull Activity context) {
        ExposeManager.getInstance().exposed(context);
    }

    /**
     * Passes the collector object through to ExposeManager.expose unchanged.
     */
    public static void forceExpose(@NonNull Activity context, Object collector) {
        ExposeManager.getInstance().expose(context, collector);
    }

    /**
     * 是否启用自动上报
     * @param context target activity
     */
    public static void enableAutoExpose(@NonNull Activity context, boolean enable) {
        ExposeManager.getInstance().enableAutoExpose(context, enable);
    }

    /**
     * 设置Expose规则
     * @param context target activity
     * @param type policy for effective expose check
     */
    public static void setExposeType(@NonNull Activity context, int type) {
        ExposeManager.getInstance().setExposeType(context, type);
    }

    /*************************************************************************************************************************
     *
     * Register View Statistics
     *
     ************************************************************************************************************************/

    /**
     * Register event without index information, forward to *{@link #registerModuleEvent(View, String, DTUserInfo, int, int)}*
     *
     * @param moduleView target collect view
     * @param bid        user defined event id
     * @param userInfo   user defined info
     * @param eventType  {@link #EVENT_CLICK} | {@link #EVENT_VIEW}
     */
    public static void registerModuleEvent(@NonNull View moduleView, @NonNull String bid, DTUserInfo userInfo, int eventType) {
        // Passing Integer.MAX_VALUE lets DTCollectManager use an INDEX entry from userInfo
        // instead.
        registerModuleEvent(moduleView, bid, userInfo, Integer.MAX_VALUE, eventType);
    }

    /**
     * Register event, forward to *{@link #registerModuleEvent(View, String, DTUserInfo, int, Object, int)}* without a page object
     *
     * @param moduleView target collect view
     * @param bid        user defined event id
     * @param userInfo   user defined info
     * @param index      index to mark Views is in group
     * @param eventType  {@link #EVENT_CLICK} | {@link #EVENT_VIEW}
     */
    public static void registerModuleEvent(@NonNull View moduleView, @NonNull String bid, DTUserInfo userInfo, int index, int eventType) {
        // A null windowCallback makes the page key fall back to the view's context, unless
        // userInfo carries a custom cid.
        registerModuleEvent(moduleView, bid, userInfo, index, null, eventType);
    }

    /**
     * Register event
     *
     * @param moduleView    target collect view
     * @param bid           user defined event id
     * @param userInfo      user defined info
     * @param index         index to mark Views is in group
     * @param windowCallback object used for the page key when no custom cid is set
     * @param eventType     {@link #EVENT_CLICK} | {@link #EVENT_VIEW}
     */
    public static void registerModuleEvent(@NonNull View moduleView, @NonNull String bid, DTUserInfo userInfo, int index, Object windowCallback, int eventType) {
        // Every registration gets its own new DTStatisticModel, so views never share a model.
        DTCollectManager.getInstance().registerModuleEvent(moduleView, bid, userInfo, index, windowCallback, eventType, new DTStatisticModel());
    }

    /**
     * Register event
     * @param moduleView    target collect view
     * @param bid           user defined event id
     * @param userInfo      user defined info
     * @param index         index to mark Views is in group
     * @param windowCallback object used for the page key when no custom cid is set
     * @param eventType     {@link #EVENT_CLICK} | {@link #EVENT_VIEW}
     * @param responseData  用于Expose校验
     */
    public static void registerModuleEvent(@NonNull View moduleView, @NonNull String bid, DTUserInfo userInfo, int index, Object windowCallback, int eventType, Object responseData) {
        // A non-null responseData routes view events to the ExposeManager.addView overload that
        // takes data.
        DTCollectManager.getInstance().registerModuleEvent(moduleView, bid, userInfo, index, windowCallback, eventType, new DTStatisticModel(), responseData);
    }
}
