/*
 * Forwards page view, page disappear, module click and view, pay and order events to a statistics
 * Channel, chosen by name or defaulting when the name is empty. It also updates tags on the
 * default channel by page id, and copies stid and ctpoi from response headers into StatisticsUtil.
 */
package com.meituan.android.mrn.module.utils;

import android.text.TextUtils;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.channel.Channel;
import com.meituan.android.mrn.utils.StatisticsUtil;
import com.meituan.android.paladin.b;

import java.util.Map;

import org.json.JSONObject;

public class StatisticUtil {

    static {
        b.a("8e06629ff8b27035523c47a4a81fdb03");
    }

    public static void trackMPT(String channelName, String pageNamePrefix, String pageIndex, Map<String, Object> tags) {
        Channel channel = getChannelByName(channelName);
        channel.writePageView(pageNamePrefix, pageIndex, tags);
    }

    public static void trackMPTDisappear(String channelName, String pageNamePrefix, String pageIndex, Map<String, Object> tags) {
        Channel channel = getChannelByName(channelName);
        channel.writePageDisappear(pageNamePrefix, pageIndex, tags);
    }

    /**
     * The channel's writer takes bid last, after tags; the view, pay and order methods reorder
     * their arguments the same way.
     */
    public static void trackMGEClickEvent(String channelName, String categoryName, String bid, Map<String, Object> tags) {
        Channel channel = getChannelByName(channelName);
        channel.writeModelClick(categoryName, tags, bid);
    }

    public static void trackMGEViewEvent(String channelName, String categoryName, String bid, Map<String, Object> tags) {
        Channel channel = getChannelByName(channelName);
        channel.writeModelView(categoryName, tags, bid);
    }

    public static void trackPayEvent(String channelName, String eventName, String bid, Map<String, Object> tags) {
        Channel channel = getChannelByName(channelName);
        channel.writeBizPay(eventName, tags, bid);
    }

    public static void trackOrderEvent(String channelName, String eventName, String bid, Map<String, Object> tags) {
        Channel channel = getChannelByName(channelName);
        channel.writeBizOrder(eventName, tags, bid);
    }

    /**
     * Always uses the default channel, whatever channel the track methods used, and takes the tag
     * map first while updateTag takes it second.
     */
    public static void setTag(Map<String, Object> json, String pageId) {
        Channel channel = Statistics.getChannel();
        channel.updateTag(pageId, json);
    }

    public static void handlerNetworkStatistics(JSONObject headers) {

        // A null header object leaves the stored stid and ctpoi untouched.
        if (headers == null) return;

        // optString returns "" for a missing key, so an absent stid is stored as an empty string
        // rather than skipped.
        String stid = headers.optString("stid");
        String ctpoi = headers.optString("ctpoi");

        // ctpoi 为空时兼容 ctPoi 字段
        if (TextUtils.isEmpty(ctpoi)) {
            // If neither spelling is present, ctpoi stays "" and that empty value is stored.
            ctpoi = headers.optString("ctPoi");
        }

        StatisticsUtil.setStid(stid);
        StatisticsUtil.setCtPoi(ctpoi);
    }

    private static Channel getChannelByName(String channelName) {
        Channel channel;
        // Null and empty names both select the default channel; the channel is looked up again on
        // every call.
        if (TextUtils.isEmpty(channelName)) {
            channel = Statistics.getChannel();
        } else {
            channel = Statistics.getChannel(channelName);
        }
        return channel;
    }
}
