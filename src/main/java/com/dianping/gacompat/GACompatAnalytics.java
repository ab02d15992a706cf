/*
 * Registers views for click or exposure tracking, and sends one-off statistics events, in two
 * styles. The registerModuleEvent family takes a GAUserInfo. It builds a GACompatStatisticModel,
 * derives a bid with GACompatUtil.elementId2Bid, and hands the view and model to ClickManager or
 * ExposeManager according to eventType. The registerModuleEventView, registerModuleEventClick and
 * statisticsEvent families take a DTUserInfo, may add elementId to its custom data, and forward to
 * DTAnalytics. Shorter overloads fill in defaults: Integer.MAX_VALUE for index, meaning "no
 * index", "" for elementId, and null for data.
 */
package com.dianping.gacompat;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.dianping.diting.DTAnalytics;
import com.dianping.diting.DTUserInfo;
import com.dianping.ditingcore.click.ClickManager;
import com.dianping.ditingcore.expose.ExposeManager;
import com.dianping.widget.view.GAUserInfo;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;

/**
 * 兼容GA，根据传入的GAUserInfo注册埋点
 */
public class GACompatAnalytics {
    /**
     * Key under which a non-empty elementId is put into the DTUserInfo custom data by the
     * DTUserInfo overloads.
     */
    public static final String ELEMENT_ID = "elementId";

    static {
        b.a("e55186b6f00cf6c26ba5259f91c20a6e");
    }

    /**
     * Has no instances; every member is static.
     */
    private GACompatAnalytics() {
    }

    /**
     * Allowed eventType values. They also pick the "_view" or "_tap" suffix in
     * GACompatUtil.elementId2Bid.
     */
    public static final int EVENT_VIEW = 1;
    public static final int EVENT_CLICK = 2;

    /***
     * GA 统计方法中要求填入bid，这里改成对应的uuid（GA参数中的elementId就是uuid）
     * 在内部转化成新的bid
     *
     * @param view            View 需要处理的item
     * @param uuid            UUID
     * @param gaUserInfo      GAUserInfo
     * @param eventType       EVENT_VIEW or EVENT_CLICK
     */
    public static void registerModuleEvent(@NonNull View view, @NonNull String uuid, GAUserInfo gaUserInfo, int eventType) {
        // Passes Integer.MAX_VALUE as the index, so an index held in gaUserInfo can still be used.
        registerModuleEvent(view, uuid, gaUserInfo, Integer.MAX_VALUE, eventType);
    }

    /***
     * GA 统计方法中要求填入bid，这里改成对应的uuid（GA参数中的elementId就是uuid）
     * 在内部转化成新的bid
     *
     * @param view            View 需要处理的item
     * @param uuid            UUID
     * @param gaUserInfo      GAUserInfo
     * @param index           view index  Integer.MAX_VALUE代表不设置index
     * @param eventType       EVENT_VIEW or EVENT_CLICK
     */
    public static void registerModuleEvent(@NonNull View view, @NonNull String uuid, GAUserInfo gaUserInfo,
                                           int index, int eventType) {
        registerModuleEvent(view, uuid, gaUserInfo, index, null, eventType);
    }

    /***
     * GA 统计方法中要求填入bid，这里改成对应的uuid（GA参数中的elementId就是uuid）
     * 在内部转化成新的bid
     *
     * @param view            View 需要处理的item
     * @param uuid            UUID
     * @param gaUserInfo      GAUserInfo
     * @param index           view index  Integer.MAX_VALUE代表不设置index
     * @param data            未使用
     * @param eventType       EVENT_VIEW or EVENT_CLICK
     */
    public static void registerModuleEvent(@NonNull View view, @NonNull String uuid, GAUserInfo gaUserInfo,
                                           int index, Object data, int eventType) {
        GACompatStatisticModel model = new GACompatStatisticModel();
        // 深拷贝保护
        GAUserInfo deepCopyGAUserInfo = new GAUserInfo();
        deepCopyGAUserInfo.deepClone(gaUserInfo);

        // 当gaUserInfo中index存在，并且用户没主动传入index，用gaUserInfo里面的index
        if (deepCopyGAUserInfo.index != null && deepCopyGAUserInfo.index != Integer.MAX_VALUE
                && index == Integer.MAX_VALUE) {
            index = deepCopyGAUserInfo.index;
        }

        model.userInfo = deepCopyGAUserInfo;
        // The adapter later writes the event under this page key.
        model.pageKey = AppUtil.generatePageInfoKey(view.getContext());
        model.elementId = uuid;
        // The bid is computed before eventType is checked, so an invalid type still reaches
        // elementId2Bid before the exception below.
        model.bid = GACompatUtil.elementId2Bid(view.getContext(), uuid, eventType);
        model.index = index;
        if (eventType == EVENT_CLICK) {
            ClickManager.getInstance().addView(view, model);
        } else if (eventType == EVENT_VIEW) {
            ExposeManager.getInstance().addView(view, model);
        } else {
            // Thrown after the model is built, so nothing is registered with either manager.
            throw new IllegalArgumentException("Invalid event type");
        }
    }

    public static void registerModuleEventView(View view, String bid, DTUserInfo userInfo, int index) {
        registerModuleEventView(view, bid, "", userInfo, index);
    }

    public static void registerModuleEventView(View view, String bid, String elementId, DTUserInfo userInfo, int index) {
        registerModuleEventView(view, bid, elementId, userInfo, index, null);
    }

    /**
     * 监控曝光item
     *
     * @param elementId 非空时写入userInfo的custom中
     */
    public static void registerModuleEventView(View view, String bid, String elementId, DTUserInfo userInfo,
                                               int index, Object data) {
        // elementId is added only when it is non-empty and userInfo is non-null; with a null
        // userInfo it is dropped. It goes into the caller's own userInfo object, which is then
        // forwarded.
        if (!TextUtils.isEmpty(elementId) && userInfo != null) {
            userInfo.putCustom(ELEMENT_ID, elementId);
        }
        // The event type is fixed to EVENT_VIEW, so this family always registers exposure.
        DTAnalytics.registerModuleEvent(view, bid, userInfo, index, data, EVENT_VIEW);
    }

    public static void registerModuleEventClick(View view, String bid, DTUserInfo userInfo, int index) {
        registerModuleEventClick(view, bid, "", userInfo, index);
    }

    public static void registerModuleEventClick(View view, String bid, String elementId, DTUserInfo userInfo, int index) {
        registerModuleEventClick(view, bid, elementId, userInfo, index, null);
    }

    /**
     * 监控点击item
     *
     * @param elementId 非空时写入userInfo的custom中
     */
    public static void registerModuleEventClick(View view, String bid, String elementId, DTUserInfo userInfo,
                                                int index, Object data) {
        if (!TextUtils.isEmpty(elementId) && userInfo != null) {
            userInfo.putCustom(ELEMENT_ID, elementId);
        }
        // The event type is fixed to EVENT_CLICK.
        DTAnalytics.registerModuleEvent(view, bid, userInfo, index, data, EVENT_CLICK);
    }

    /**
     * context, index and eventType are forwarded unchanged; only elementId handling is added here.
     */
    public static void statisticsEvent(Object context, String bid, DTUserInfo userInfo, int index, int eventType) {
        statisticsEvent(context, bid, "", userInfo, index, eventType);
    }

    public static void statisticsEvent(Object context, String bid, String elementId, DTUserInfo userInfo, int index, int eventType) {
        if (!TextUtils.isEmpty(elementId) && userInfo != null) {
            userInfo.putCustom(ELEMENT_ID, elementId);
        }

        DTAnalytics.statisticsEvent(context, bid, userInfo, index, eventType);
    }
}
