/*
 * Tags ImMessageData items as NEW or REFRESH so that display code can tell received messages from
 * refreshed ones. The static helpers wrap a whole list or array with a single type, keeping
 * element order, and build a comma-separated string of the ids of unread messages.
 */
package com.dianping.parrot.kit.commons.model;

import com.dianping.models.ImMessageData;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

/**
 * ImMessageData的包装类
 */
public class ImMessageDataWrapper {
    public enum Type {
        NEW, REFRESH
    }

    static {
        b.a("9d588fc94861f162136f5bd7011821b8");
    }

    public Type type; // 标记消息的列类型，用于消息展示
    public ImMessageData messageData; // 具体的消息体

    public ImMessageDataWrapper(Type type, ImMessageData messageData) {
        this.type = type;
        this.messageData = messageData;
    }

    /**
     * Every element gets the same type and keeps its position; a null list throws
     * NullPointerException.
     */
    public static List<ImMessageDataWrapper> toImMessageDataWrapperList(List<ImMessageData> list, Type type) {
        List<ImMessageDataWrapper> result = new ArrayList<>();
        for (ImMessageData m : list) {
            ImMessageDataWrapper wrapper = new ImMessageDataWrapper(type, m);
            result.add(wrapper);
        }
        return result;
    }

    public static List<ImMessageDataWrapper> toImMessageDataWrapperList(ImMessageData[] list, Type type) {
        List<ImMessageDataWrapper> result = new ArrayList<>();
        for (ImMessageData data : list) {
            ImMessageDataWrapper wrapper = new ImMessageDataWrapper(type, data);
            result.add(wrapper);
        }
        return result;
    }

    /**
     * 从ImMessageData列表里返回未读message的id清单
     *
     * @param list 消息数组
     * @return 逗号分隔的未读消息id
     */
    public static String getImMessageDataListsId(ImMessageData[] list) {
        // A messageRead of 0 counts as unread. For ids 5 (read 0), 7 (read 1) and 9 (read 0), the
        // builder holds "5,9," and the trailing comma is cut to give "5,9". An empty array, or one
        // with no unread messages, gives "".
        if (list.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (ImMessageData data : list) {
                if (data.messageRead == 0) {
                    sb.append(data.messageId).append(",");
                }
            }
            if (sb.length() > 0) {
                return sb.substring(0, sb.length() - 1);
            }
        }

        return "";
    }

    /**
     * 判断当前消息是否是接收消息
     *
     * @return 是否是接收消息
     */
    public boolean isReceiveMessage() {
        // Only NEW counts as received; REFRESH, and a null type, give false.
        return type == Type.NEW;
    }

    public boolean isRefreshMessage() {
        return type == Type.REFRESH;
    }
}
