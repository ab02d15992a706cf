/*
 * Plain data holder for an event message, with its type and optional text.
 */
package com.sankuai.xm.chatkit.msg.entity;

public class ChatKitEventInfo {
    /**
     * 事件消息，事件类型
     */
    public String type;
    /**
     * 事件消息，事件类型为普通事件时表示文本内容，可以customview处理，其他类型不做展示
     */
    public String text;
}
