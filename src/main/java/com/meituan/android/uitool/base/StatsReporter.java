/*
 * Sends click and view analytics events through a statistics channel fetched once when the class
 * loads. The public click and view methods fill in a fixed page id and event type, reportEvent
 * adds a user_id entry to the label map, buildEventInfo copies the values into an EventInfo, and
 * sendEvent writes it to the channel. All methods are static and share only the channel field.
 */
package com.meituan.android.uitool.base;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.channel.Channel;
import com.meituan.android.common.statistics.entity.EventInfo;
import com.meituan.android.common.statistics.channel.EventName;
import com.meituan.android.paladin.b;
import com.meituan.android.uitool.biz.uitest.utils.UeToolConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * description:
 * 上报接入统计
 */
public class StatsReporter {
    /**
     * If the lookup in the static block leaves this null, sendEvent drops every event without
     * error.
     */
    private static Channel channel;

    static {
        b.a("715263349f765ee496f764a019d74d9c");
        channel = Statistics.getChannel("meishi");
    }

    public static void click(String bid) {
        // The cast selects the two-argument overload; reportEvent then creates a fresh map for the
        // null.
        click(bid, (Map) null);
    }

    public static void click(String bid, Map<String, Object> valLab) {
        // The same string is passed as channel key and as val_cid, while index and element id stay
        // empty.
        reportEvent("c_meishi_6i6ywb53", "click", bid, valLab, "c_meishi_6i6ywb53", "", "");
    }


    public static void view(String bid) {
        view(bid, null);
    }

    public static void view(String bid, Map<String, Object> valLab) {
        reportEvent("c_meishi_6i6ywb53", "view", bid, valLab, "c_meishi_6i6ywb53", "", "");
    }


    private static void reportEvent(@Nullable String channelKey, String eventType, String valBid, Map<String, Object> valLab, String valCid, String index, String elementId){
        // A caller's map is changed in place, so the user_id entry remains in it after the call; a
        // null map is replaced by a new HashMap holding only user_id.
        if (valLab != null){
            valLab.put("user_id", UeToolConfig.getMockMisId());
        }else{
            valLab = new HashMap<>();
            valLab.put("user_id", UeToolConfig.getMockMisId());
        }
        sendEvent(channelKey, buildEventInfo(eventType,valBid, valLab, valCid, index, elementId));
    }



    private static void sendEvent(@Nullable String channelKey, EventInfo info) {
        if (channel == null) {
            return;
        }
        // Both click and view pass a non-empty key, so calls from them take the keyed writeEvent.
        if (TextUtils.isEmpty(channelKey)) {
            channel.writeEvent(info);
        } else {
            channel.writeEvent(channelKey, info);
        }
    }


    /**
     * 获取EventInfo对象
     * @param eventType 事件的类型
     * @param valBid 事件的事件id
     */
    private static EventInfo buildEventInfo(String eventType, String valBid, Map<String, Object> valLab, String valCid, String index, String elementId) {
        EventInfo info = new EventInfo();
        // nm is the same for every event; only event_type tells clicks from views.
        info.nm = EventName.MGE;
        info.event_type = eventType;
        info.val_bid = valBid;
        info.val_cid = valCid;
        info.index = index;
        info.val_lab = valLab;
        info.element_id = elementId;
        return info;
    }
}
